/*
 * String shorthands: strip all whitespace, split on a regular expression, and join parts with no
 * separator.
 */
package com.zalralor.helpers;

public class StringHelper {

	public static String removeSpaces(String text) {
		return text.replaceAll("\\s", "");
	}

	public static String[] explode(String text, String regex) {
		return text.split(regex);
	}

	public static String build(String... parts) {
		return String.join("", parts);
	}
}
