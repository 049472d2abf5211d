/*
 * Sets a single text view holding the app name as the entire content of the screen, with nothing
 * read or kept.
 */
package com.zalralor.app_1273;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The app's main screen.
 */
public class Main extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(R.string.app_name);
		setContentView(view);
	}
}
