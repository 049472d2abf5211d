/*
 * Parses config.json from the assets on the first getConfig call and keeps that single instance
 * for later calls. The "sections" object stays a JSONObject for URL lookups, while "controllers"
 * and "detailControllers" are copied into string tables. If the file can't be read or lacks any of
 * the three objects, getConfig throws a RuntimeException and keeps no instance, so the next call
 * tries again.
 */
package com.zalralor.helpers;

import android.content.Context;

import com.zalralor.constants.AppSections;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Scanner;

/**
 * The app's configuration, read once from the asset config.json: its sections with their URLs,
 * the moro:// controllers of each section and the screens of the detail controllers.
 */
public class ConfigurationManager {

	/**
	 * Static, yet filled by the constructor, so it stays empty until getConfig has run once.
	 */
	public static Hashtable<String, String> detailControllersToActivities = new Hashtable<String, String>();
	private static ConfigurationManager instance;
	private final JSONObject sections;
	private final Hashtable<String, String> controllerToSection;

	public static synchronized ConfigurationManager getConfig(Context context) {
		if (instance == null) {
			instance = new ConfigurationManager(context);
		}
		return instance;
	}

	private ConfigurationManager(Context context) {
		try (InputStream in = context.getAssets().open("config.json")) {
			JSONObject config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			sections = config.getJSONObject("sections");
			controllerToSection = toTable(config.getJSONObject("controllers"));
			detailControllersToActivities = toTable(config.getJSONObject("detailControllers"));
		} catch (Exception e) {
			throw new RuntimeException("config.json can't be read", e);
		}
	}

	private static Hashtable<String, String> toTable(JSONObject json) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			table.put(key, json.optString(key));
		}
		return table;
	}

	public boolean hasSection(String section) {
		return sections.has(section);
	}

	/**
	 * An absent section gives an empty string rather than null.
	 */
	public String getSectionUrl(String section) {
		return sections.optString(section);
	}

	public String getRecentActivityUrl() {
		return getSectionUrl(AppSections.RECENT_ACTIVITY);
	}

	public Hashtable<String, String> getControllerToSectionMap() {
		return controllerToSection;
	}
}
