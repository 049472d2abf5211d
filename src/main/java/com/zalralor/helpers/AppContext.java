package com.zalralor.helpers;

import android.content.Context;

/**
 * The application context, for helpers that are called without one.
 */
public class AppContext {

	private static Context context;

	public static void set(Context appContext) {
		context = appContext;
	}

	public static Context get() {
		return context;
	}
}
