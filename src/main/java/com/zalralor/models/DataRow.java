package com.zalralor.models;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One item of a section's list, such as a track: its fields by name.
 */
public class DataRow implements Serializable {

	private final HashMap<String, String> values = new HashMap<String, String>();

	public DataRow(JSONObject json) {
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			values.put(key, json.optString(key));
		}
	}

	public String getValue(String key) {
		return values.get(key);
	}
}
