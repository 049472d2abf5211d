package com.zalralor.constants;

/**
 * Section names of the configuration; each is also the name of the section's screen class.
 */
public class AppSections {

	public static final String MUSIC = "Music";
	public static final String RECENT_ACTIVITY = "RecentActivity";
	public static final String CATEGORIES = "Categories";
}
