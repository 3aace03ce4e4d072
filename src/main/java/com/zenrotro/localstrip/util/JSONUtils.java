package com.zenrotro.localstrip.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Reads a top-level member of a JSON object: a string's value, or an object's JSON text.
 */
public class JSONUtils {

	/**
	 * The default when the text is not a JSON object or has no such member.
	 */
	public static String getString(String json, String key, String defaultValue) {
		try {
			JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
			if (value == null || value.isJsonNull()) {
				return defaultValue;
			}
			return value.isJsonPrimitive() ? value.getAsString() : value.toString();
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}
}
