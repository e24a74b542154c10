/*
 * Stores one pooled ProtectedDouble wrapper per key in a libGDX ObjectMap. put creates a wrapper
 * for a new key and updates the existing one in place, getAndIncrement reads through put, and
 * clear frees every wrapper before emptying the map. Iteration hands out the map's own wrappers,
 * so they reflect later puts until clear runs.
 */
package com.dralevia.engine.protectedint;

import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

/**
 * A map from keys to doubles whose values are kept as ProtectedDouble, so tampering with them in
 * memory is detected. Iteration yields entries with the key and its protected value.
 */
public class ProtectedObjectDoubleMap<K> implements Iterable<ProtectedObjectDoubleMap.Entry<K>> {

    /**
     * The map holds every wrapper it creates and calls free on each of them in clear.
     */
    private final ObjectMap<K, ProtectedDouble> map = new ObjectMap<>();

    public void put(K key, double value) {
        ProtectedDouble stored = map.get(key);
        // A new key takes a wrapper from ProtectedDouble.pool. A known key reuses its wrapper, so
        // Entry values obtained earlier see the new value.
        if (stored == null) {
            map.put(key, ProtectedDouble.pool(0).set(value));
        } else {
            stored.set(value);
        }
    }

    /**
     * Adds increment to the key's value (defaultValue when absent) and returns the value before.
     */
    public double getAndIncrement(K key, double defaultValue, double increment) {
        ProtectedDouble stored = map.get(key);
        // Example: for an absent key with default 5 and increment 2, the method stores 7 and
        // returns 5.
        double old = stored == null ? defaultValue : stored.get();
        put(key, old + increment);
        return old;
    }

    public void clear() {
        // Every wrapper's free is called before the map is cleared. After clear, Entry values
        // obtained earlier still hold those freed wrappers.
        for (ProtectedDouble value : map.values()) {
            value.free();
        }
        map.clear();
    }

    @Override
    public Iterator<Entry<K>> iterator() {
        // Each call makes a fresh Entries iterator over the map, so nested or repeated loops each
        // keep their own position.
        final Iterator<ObjectMap.Entry<K, ProtectedDouble>> entries = new ObjectMap.Entries<>(map);
        return new Iterator<Entry<K>>() {
            @Override
            public boolean hasNext() {
                return entries.hasNext();
            }

            @Override
            public Entry<K> next() {
                ObjectMap.Entry<K, ProtectedDouble> next = entries.next();
                // Each step allocates a new Entry that pairs the key with the map's own wrapper.
                return new Entry<>(next.key, next.value);
            }
        };
    }

    /**
     * value is the wrapper held by the map itself, so setting it changes the stored value.
     */
    public static class Entry<K> {
        public final K key;
        public final ProtectedDouble value;

        Entry(K key, ProtectedDouble value) {
            this.key = key;
            this.value = value;
        }
    }
}
