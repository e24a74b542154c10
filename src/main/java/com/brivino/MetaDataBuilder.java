/*
 * Collects string metadata under fixed keys such as "country" and "app_version", plus free-form
 * keys, in one HashMap that build() hands back.
 */
package com.brivino;

import java.util.HashMap;
import java.util.Map;

public class MetaDataBuilder {
    private final Map<String, String> metaData = new HashMap<>();

    public MetaDataBuilder country(String country) {
        metaData.put("country", country);
        return this;
    }

    public MetaDataBuilder appVersion(String appVersion) {
        metaData.put("app_version", appVersion);
        return this;
    }


    public MetaDataBuilder username(String username) {
        metaData.put("username", username);
        return this;
    }


    public MetaDataBuilder locale(String locale) {
        metaData.put("locale", locale);
        return this;
    }


    public MetaDataBuilder device(String device) {
        metaData.put("device", device);
        return this;
    }

    public MetaDataBuilder platform(String platform) {
        metaData.put("platform", platform);
        return this;
    }

    /**
     * Adds a custom metadata entry.
     *
     * @param key
     * @param value
     * @return
     */
    public MetaDataBuilder addMetadata(String key, String value) {
        // A key already set, including one of the fixed keys, is overwritten, so the last call for
        // a key wins.
        metaData.put(key, value);
        return this;
    }

    /**
     * build the metadata and return
     *
     * @return
     */
    public Map<String, String> build() {
        // Returns the builder's own map rather than a copy, so entries added after build() also
        // appear in it.
        return metaData;
    }

}
