/*
 * Pairs a value with a float weight in a mutable holder that a libGDX Pool can recycle: set fills
 * both fields, and reset clears them when the instance goes back to the pool.
 */
package com.dralevia.engine.utils;

import com.badlogic.gdx.utils.Pool;

public class WeightedEntry<T> implements Pool.Poolable {

    private T entry;
    private float weight;

    public T getEntry() {
        return entry;
    }

    public float getWeight() {
        return weight;
    }

    public WeightedEntry() {
    }

    public WeightedEntry(T entry, float weight) {
        set(entry, weight);
    }

    public void set(T entry, float weight) {
        this.entry = entry;
        this.weight = weight;
    }

    /**
     * Nulling the entry means a pooled instance no longer keeps its former value reachable.
     */
    @Override
    public void reset() {
        entry = null;
        weight = 0f;
    }

}
