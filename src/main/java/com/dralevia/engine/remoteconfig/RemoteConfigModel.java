/*
 * Holds one key, value and text triple filled from the config service's JSON. Accessors read the
 * text value as a string, an int or a boolean.
 */
package com.dralevia.engine.remoteconfig;

/**
 * One entry of the remote config service: a key, its value as text (read as a number, flag or
 * string by the caller), and a display text such as a maintenance message.
 */
public class RemoteConfigModel {

    private String key;
    private String value;
    private String text;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns the same field as getValue.
     */
    public String getStringValue() {
        return value;
    }

    /**
     * Throws NumberFormatException when the value is not a whole number.
     */
    public int getIntValue() {
        // Surrounding spaces are trimmed first, so " 12 " gives 12; a null value throws
        // NullPointerException.
        return Integer.parseInt(value.trim());
    }

    /**
     * True only for "true", in any case.
     */
    public boolean getBooleanValue() {
        // A null value gives false instead of throwing, and " TRUE " gives true after trimming.
        return value != null && Boolean.parseBoolean(value.trim());
    }
}
