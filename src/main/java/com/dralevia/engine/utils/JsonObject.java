package com.dralevia.engine.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper that gives org.json JSONObject typed put overloads.
 */
public class JsonObject {

	public JSONObject jsonObject = new JSONObject();

	public void put (String key, String value) {
		set(key, value);
	}
	public void put (String key, int value) {
		set(key, value);
	}
	public void put (String key, float value) {
		// Floats are widened to double, so 0.1f is written as 0.10000000149011612.
		set(key, (double)value);
	}
	public void put (String key, double value) {
		set(key, value);
	}
	public void put (String key, boolean value) {
		set(key, value);
	}

	/**
	 * Android's org.json declares JSONException (a null key, or a NaN or infinite number); it is
	 * rethrown unchecked, as a bad argument.
	 */
	private void set (String key, Object value) {
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String toString () {
		return jsonObject.toString();
	}
}
