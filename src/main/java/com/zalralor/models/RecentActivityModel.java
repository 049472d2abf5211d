/*
 * Converts the feed JSON into plain maps and lists so it can be serialized to a file: the
 * "official" and "users" arrays each become a list of rows, nested objects become maps and JSON
 * nulls become Java nulls.
 */
package com.zalralor.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The recent activity feed: its "official" and "users" lists, each row a HashMap with nested
 * objects as HashMaps.
 */
public class RecentActivityModel implements Serializable {

	private final HashMap<String, ArrayList<HashMap<String, Object>>> lists = new HashMap<String, ArrayList<HashMap<String, Object>>>();

	public RecentActivityModel(JSONObject json) throws Exception {
		for (String name : new String[] {"official", "users"}) {
			ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
			JSONArray list = json.optJSONArray(name);
			// A missing array yields an empty list, so getRecentActivity returns a list for both
			// names.
			for (int i = 0; list != null && i < list.length(); i++) {
				rows.add(toMap(list.getJSONObject(i)));
			}
			lists.put(name, rows);
		}
	}

	private static HashMap<String, Object> toMap(JSONObject json) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = json.get(key);
			// Only objects are converted; arrays are stored as they are.
			map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value == JSONObject.NULL ? null : value);
		}
		return map;
	}

	public ArrayList<HashMap<String, Object>> getRecentActivity(String name) {
		return lists.get(name);
	}
}
