/*
 * Holds one name and value that an API class puts into a call's query list; GdataApi adds updateId
 * this way only when it is not null.
 */
package com.dralevia.ghelpy;

/**
 * One query parameter: name and value, both as they go into the URL before encoding.
 */
public class Pair {
    private final String name;
    private final String value;

    public Pair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
