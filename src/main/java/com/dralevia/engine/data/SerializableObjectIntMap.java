/*
 * A map from keys of type T to int values that libGDX Json can write and read. write stores the
 * key class's simple name next to the map; read looks that name up in a fixed registry and
 * rebuilds each key by reading the JSON field name as that class. The typed constructor must set
 * keyType before write. The no-arg constructor lets Json create the object, and read then fills
 * keyType.
 */
package com.dralevia.engine.data;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

public class SerializableObjectIntMap<T> implements Json.Serializable {
    /**
     * Only simple names registered here can be read back; a new key type needs an entry in this
     * map, or read throws.
     */
    static ObjectMap<String, Class> classStringTypeMap = new ObjectMap<>();

    static {
        classStringTypeMap.put("Currency", Currency.class);
        classStringTypeMap.put("String", String.class);
        classStringTypeMap.put("Integer", Integer.class);
    }

    private ObjectIntMap<T> data = new ObjectIntMap<>();

    private Class<T> keyType;

    public SerializableObjectIntMap() {
    }

    public SerializableObjectIntMap(Class<T> keyType) {
        this.keyType = keyType;
    }

    public int get(T key, int defaultValue) {
        return data.get(key, defaultValue);
    }

    public void put(T key, int value) {
        data.put(key, value);
    }

    @Override
    public void write(Json json) {
        // keyType must be set by the typed constructor or by an earlier read, otherwise
        // getSimpleName throws NullPointerException.
        json.writeValue("keyType", keyType.getSimpleName());
        json.writeValue("map", data);
    }

    public ObjectIntMap<T> get() {
        return data;
    }

    @Override
    public void read(Json json, JsonValue jsonValue) {
        String keyTypeS = jsonValue.getString("keyType");
        Class aClass = classStringTypeMap.get(keyTypeS);
        if (aClass != null) {
            keyType = aClass;
        } else {
            throw new GdxRuntimeException("Register the class in SerializableObjectIntMap");
        }

        // Each field of the stored map object is one entry: the field name is the key, the field
        // value the int.
        Iterator<JsonValue> iterator = jsonValue.get("map").iterator();
        while (iterator.hasNext()) {
            JsonValue value = iterator.next();
            String nameS = value.name;
            int intVal = value.asInt();
            // parse the key from the entry name
            JsonValue keyValue = new JsonValue(nameS);
            // With keyType Currency, a field named HC holding 5 becomes the entry HC -> 5. Entries
            // are added to whatever data already holds.
            T key = json.readValue(keyType, keyValue);

            data.put(key, intVal);
        }
    }

    /**
     * Returns the value before the increment, e.g. for a missing key with default 0 and increment
     * 1 it returns 0 and stores 1.
     */
    public int getAndIncrement(T key, int defaultValue, int increment) {
        return data.getAndIncrement(key, defaultValue, increment);
    }

    public int getSize() {
        return data.size;
    }

    public boolean contains(T key) {
        return data.containsKey(key);
    }

    public void clear() {
        data.clear();
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }
}
