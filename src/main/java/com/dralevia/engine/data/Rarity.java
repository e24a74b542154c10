/*
 * Five rarity tiers, looked up by ordinal through a cached values() array.
 */
package com.dralevia.engine.data;

public enum Rarity {
    COMMON,
    RARE,
    EPIC,
    LEGENDARY,
    EXOTIC;

    public static final Rarity[] CACHE = values();

    public static Rarity fromIndex(int index) {
        return CACHE[index];
    }
}
