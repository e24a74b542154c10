package com.dralevia.engine.utils;

import org.json.JSONObject;

/**
 * Thin wrapper that gives org.json JSONObject typed put overloads.
 */
public class JsonObject {

	public JSONObject jsonObject = new JSONObject();

	public void put (String key, String value) {
		jsonObject.put(key, value);
	}
	public void put (String key, int value) {
		jsonObject.put(key, value);
	}
	public void put (String key, float value) {
		// Floats are widened to double, so 0.1f is written as 0.10000000149011612.
		jsonObject.put(key, (double)value);
	}
	public void put (String key, double value) {
		jsonObject.put(key, value);
	}
	public void put (String key, boolean value) {
		jsonObject.put(key, value);
	}

	public String toString () {
		return jsonObject.toString();
	}
}
