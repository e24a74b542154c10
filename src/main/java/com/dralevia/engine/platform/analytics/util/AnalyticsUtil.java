/*
 * Holds one shared Gson-based JSON converter for the analytics client; the private constructor
 * keeps the class from being instantiated.
 */
package com.dralevia.engine.platform.analytics.util;

import com.badlogic.gdx.utils.ObjectMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;

/**
 * Shared helpers of the analytics client.
 */
public final class AnalyticsUtil {

	/**
	 * Turns requests and stored events into JSON and back, by their SerializedName fields. Event
	 * params given as a libGDX ObjectMap are written as a JSON object.
	 */
	public static final AnalyticsJson ANALYTICS_JSON = new AnalyticsJson();

	private AnalyticsUtil() {
	}

	public static final class AnalyticsJson {
		/**
		 * The adapter is registered for the type hierarchy, so it covers ObjectMap and every
		 * subclass of it; only a serializer is registered, for writing.
		 */
		private final Gson gson = new GsonBuilder()
				.registerTypeHierarchyAdapter(ObjectMap.class, (JsonSerializer<ObjectMap<?, ?>>) (map, type, context) -> {
					JsonObject object = new JsonObject();
					for (ObjectMap.Entry<?, ?> entry : map.entries()) {
						// Each key becomes a property name through String.valueOf, so a null key
						// is written as "null". Each value goes through the same Gson context, so
						// nested maps and objects are written by the same rules.
						object.add(String.valueOf(entry.key), context.serialize(entry.value));
					}
					return object;
				})
				.create();

		public String serialize(Object object) {
			return gson.toJson(object);
		}

		public <T> T deserialize(String json, Class<T> type) {
			return gson.fromJson(json, type);
		}
	}
}
