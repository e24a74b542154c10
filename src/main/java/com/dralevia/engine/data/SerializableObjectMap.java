/*
 * Generic map that libGDX Json can write and read, storing fully qualified class names so that
 * read can rebuild keys and values through Class.forName. write takes both class names from the
 * first entry, so all keys are read back as that key's class and all values as that value's class.
 * For an empty map the names stay at whatever they held before.
 */
package com.dralevia.engine.data;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public final class SerializableObjectMap<K, V> implements Json.Serializable {

	private final ObjectMap<K, V> data = new ObjectMap<>();

	private String keyClassName;
	private String valueClassName;

	@Override
	public void write(Json json) {
		// Determine class names for keys and values

		if(!data.isEmpty()) {
			K firstKey = data.keys().next();
			V firstValue = data.get(firstKey);
			keyClassName = firstKey.getClass().getName();
			valueClassName = firstValue.getClass().getName();
		}

		// For a map that has never held an entry these are null.
		json.writeValue("keyClassName", keyClassName);
		json.writeValue("valueClassName", valueClassName);
		json.writeValue("map", data);
	}

	@Override
	public void read(Json json, JsonValue jsonValue) {
		// Read class names
		keyClassName = jsonValue.getString("keyClassName");
		valueClassName = jsonValue.getString("valueClassName");

		for(JsonValue mapEntry : jsonValue.get("map")) {
			try {
				// The key is read from the field name and the value from the field body, each as
				// its recorded class.
				K key = (K) json.readValue(Class.forName(keyClassName), new JsonValue(mapEntry.name));
				V value = (V) json.readValue(Class.forName(valueClassName), mapEntry);
				data.put(key, value);
			} catch(ClassNotFoundException e) {
				// A class name that cannot be loaded stops the read with a GdxRuntimeException.
				throw new GdxRuntimeException("Unable to find class during deserialization", e);
			}
		}
	}

	public boolean contains(K type) {
		return data.containsKey(type);
	}

	public V get(K type) {
		return data.get(type);
	}

	public void put(K type, V value) {
		data.put(type, value);
	}

	public int size() {
		return data.size;
	}

	public void clear() {
		data.clear();
	}
}
