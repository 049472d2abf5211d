package com.zalralor.constants;

public class IntentExtras {

	/** The key under which the app's screens read the named extra. */
	public static String get(String name) {
		return "com.zalralor.extra." + name;
	}
}
