/*
 * Starts with the no-data error text, then replaces it with one line per row's "summary" value,
 * official rows before user rows, once the model has been read back from its saved file.
 */
package com.zalralor.app_1273;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.models.RecentActivityModel;

import java.util.HashMap;

/**
 * The recent activity screen: the rows of the feed saved in "recent_activity", official first.
 */
public class RecentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(R.string.error_msg_no_app_data);
		// A missing or unreadable file gives null here, so the error text set above stays on
		// screen.
		RecentActivityModel model = (RecentActivityModel) FileSystemAccessor.getInstance().getObjectFromFile(this, "recent_activity");
		if (model != null) {
			view.setText("");
			for (String name : new String[] {"official", "users"}) {
				for (HashMap<String, Object> row : model.getRecentActivity(name)) {
					view.append(row.get("summary") + "\n");
				}
			}
		}
		setContentView(view);
	}
}
