package com.dralevia.ghelpy.gconfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.ghelpy.ApiException;
import com.dralevia.ghelpy.ApiWrapper;
import com.dralevia.ghelpy.GHelpyApiCallback;
import com.dralevia.ghelpy.model.KeyValue;
import com.dralevia.ghelpy.model.RemoteConfig;
import com.dralevia.ghelpy.model.RemoteConfigResponse;
import com.dralevia.ghelpy.model.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton remote config store. Fetched values live in a memory map mirrored to libGDX
 * Preferences. Defaults apply only to keys absent from the preferences.
 */
public class GConfig {
    private static final String PREFERENCES_KEY = "REMOTE_CONFIG_CACHE";

    private static GConfig instance;

    private Preferences prefs;

    private Map<String, Object> cache = new HashMap<>();

    private final Map<String, Object> defaultValues = new HashMap<>();

    private GConfig() {
        init();
    }

    /**
     * The first call must come after Gdx.app exists, since construction opens the preferences.
     */
    public static GConfig getInstance() {
        if (instance == null) {
            instance = new GConfig();
        }
        return instance;
    }

    private void init() {
        prefs = Gdx.app.getPreferences(PREFERENCES_KEY);
        // The cache starts with whatever the last saved fetch stored, so values survive restarts
        // before any new fetch.
        Map<String, Object> alive = (Map<String, Object>) prefs.get();
        // Numbers are kept in the preferences as Long or Float and read back as Double, like
        // fetched values.
        for (Map.Entry<String, Object> entry : alive.entrySet()) {
            if (entry.getValue() instanceof Float || entry.getValue() instanceof Long) {
                entry.setValue(((Number) entry.getValue()).doubleValue());
            }
        }
        cache = alive;
    }

    /**
     * Sends request to our server to fetch the latest config and store it locally
     *
     */
    public void fetch(final GConfigCallback callback) {
        ApiWrapper.fetchRemoteConfig(new GHelpyApiCallback<RemoteConfigResponse>() {
            @Override
            public void onSuccess(RemoteConfigResponse response, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(response, statusCode, responseHeaders);
                // Only an OK status replaces the cache and calls onFetched. Any other status calls
                // neither callback method.
                if (response.getStatus().getValue() == Status.ValueEnum.OK) {
                    saveToCache(response.getRemoteConfig());
                    callback.onFetched();
                }
            }

            @Override
            public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onFailure(e, statusCode, responseHeaders);
                callback.onFailure(e.getMessage());
            }
        });
    }

    private synchronized void saveToCache(RemoteConfig remoteConfig) {
        // Cleanup prefs that are no longer needed
        for (String s : cache.keySet()) {
            // Old keys are removed first so keys dropped on the server do not linger in
            // preferences, from where the next start's cache would answer them.
            prefs.remove(s);
        }

        cache.clear();

        // Store the new response in the cache
        for (KeyValue keyValue : remoteConfig) {
            // A later duplicate key overwrites an earlier one.
            cache.put(keyValue.getKey(), keyValue.getValue());
        }
        prefs.put(cache);
        for (Map.Entry<String, Object> entry : cache.entrySet()) {
            if (entry.getValue() instanceof Double) {
                double value = (Double) entry.getValue();
                // Whole numbers go as Long, so large ones keep every digit.
                if (value == Math.rint(value)) prefs.putLong(entry.getKey(), (long) value);
                else prefs.putFloat(entry.getKey(), (float) value);
            }
        }
        // Do a flush as we need to ensure this is stored
        prefs.flush();
    }


    /**
     * Setups the default values. Useful before the fetch
     *
     * @param values
     */
    public void setDefaultValues(Map<String, Object> values) {
        // Merges into the existing defaults: an equal key is replaced and other keys are kept.
        for (String key : values.keySet()) {
            defaultValues.put(key, values.get(key));
        }
    }

    /**
     * Add single default value on the fly
     *
     * @param key
     * @param value
     */
    public GConfig addDefaultValue(String key, Object value) {
        defaultValues.put(key, value);

        return this;
    }

    /**
     * returns the untyped object of provided key.
     *
     */
    public Object getValue(String key) {
        // Reads only fetched values. Defaults are not consulted, so an unfetched key gives null.
        return cache.get(key);
    }

    public String getStringValue(String key) {
        Object objectValue = getValue(key, String.class);
        if (objectValue != null) {
            return (String) objectValue;
        }
        // A missing or mismatched key yields an empty string, never null. The other typed getters
        // likewise return 0 or false.
        return "";
    }

    public int getIntValue(String key) {
        Object objectValue = getValue(key, Integer.class);
        if (objectValue != null) {
            if (objectValue instanceof Double) {
                return ((Double) objectValue).intValue();
            }
            return (int) objectValue;
        }
        return 0;
    }

    public boolean getBooleanValue(String key) {
        Object objectValue = getValue(key, Boolean.class);
        if (objectValue != null) {
            return (boolean) objectValue;
        }
        return false;
    }

    public double getDoubleValue(String key) {
        Double objectValue = (Double) getValue(key, Double.class);
        if (objectValue != null) {
            return objectValue;
        }
        return 0;
    }


    public long getLongValue(String key) {
        Object objectValue = getValue(key, Long.class);
        if (objectValue != null) {
            if (objectValue instanceof Double) {
                return ((Double) objectValue).longValue();
            }
            return (long) objectValue;
        }
        return 0;
    }


    public JsonValue getJsonValue(String key) {
        Object objectValue = getValue(key, String.class);
        if (objectValue != null) {
            JsonReader reader = new JsonReader();
            return reader.parse((String) objectValue);
        }
        // A missing key parses "{}", so callers get an empty object rather than null.
        JsonReader reader = new JsonReader();
        return reader.parse("{}");
    }


    /**
     * A key present in the cache is always answered from the cache; a fetched number (a Double)
     * is let through for the number getters. Defaults are used only for absent keys, and only on
     * an exact class match, so an Integer default is not returned by getLongValue.
     */
    private Object getValue(String key, Class clazz) {
        // check presence in cache
        if (!cache.containsKey(key)) {
            // check presence in default values
            Object value = defaultValues.get(key);
            if (value != null) {

                if (value.getClass() == clazz) {
                    return value;
                }

            }

            return null;
        }

        Object value = cache.get(key);
        if (value.getClass().isAssignableFrom(clazz) || value instanceof Double && Number.class.isAssignableFrom(clazz)) {
            return value;
        }

        return null;
    }

}
