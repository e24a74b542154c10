/*
 * Holds a minimum and a maximum set once in the constructor and read through getters; nothing
 * changes them afterwards.
 */
package com.dralevia.engine.utils;

/**
 * A closed interval of floats.
 */
public class Range {

    private float min;
    private float max;

    public Range(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }
}
