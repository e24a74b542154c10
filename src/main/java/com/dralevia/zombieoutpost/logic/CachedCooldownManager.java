/*
 * Keeps one cached value per string key, each with its own cooldown. A key has to be registered
 * before update stores data for it, and each update refreshes the stored time. hasValidCache
 * reports whether the last update falls within the cooldown, while getCached returns the data
 * whatever its age.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;

public final class CachedCooldownManager {

    private static class Entry<T> {
        T data;
        long lastRequestTime;
        final long cooldownMillis;

        Entry(long cooldownMillis) {
            this.cooldownMillis = cooldownMillis;
        }
    }

    private final ObjectMap<String, Entry<?>> entries = new ObjectMap<>();

    /**
     * Registering an existing key again replaces its entry and drops its data.
     */
    public <T> void registerKey(String key, long cooldownMillis) {
        entries.put(key, new Entry<T>(cooldownMillis));
    }

    public <T> boolean hasValidCache(String key) {
        Entry<T> entry = (Entry<T>) entries.get(key);
        if (entry == null) return false;
        // Example with a 5000 ms cooldown: after an update at t=1000, a check at t=5999 is valid
        // (4999 < 5000) and one at t=6000 is not. Before the first update lastRequestTime is 0, so
        // the check fails for any cooldown shorter than the current epoch time.
        return TimeUtils.millis() - entry.lastRequestTime < entry.cooldownMillis;
    }

    public <T> T getCached(String key) {
        if (entries.containsKey(key)) {
            final Entry<T> entry = (Entry<T>) entries.get(key);
            return entry.data;
        }

        return null;
    }

    public boolean hasCache(String key) {
        return entries.containsKey(key) && entries.get(key).data != null;
    }

    public <T> void update(String key, T data) {
        Entry<T> entry = (Entry<T>) entries.get(key);
        if (entry == null) {
            throw new IllegalArgumentException("key not registered: " + key);
        }
        entry.data = data;
        entry.lastRequestTime = TimeUtils.millis();
    }
}
