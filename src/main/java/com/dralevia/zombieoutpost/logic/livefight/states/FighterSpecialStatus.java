/*
 * Special statuses a fighter can carry, with a lookup by name. fromName accepts the exact constant
 * name or its all-lowercase form, such as "ON_FIRE" or "on_fire". Mixed case returns null.
 */
package com.dralevia.zombieoutpost.logic.livefight.states;

import com.badlogic.gdx.utils.ObjectMap;

import java.util.Locale;

public enum FighterSpecialStatus {
    ON_FIRE, IMPRISONED, POISON;

    public static FighterSpecialStatus fromName(String name) {
        return BY_ID.get(name);
    }

    private static final ObjectMap<String, FighterSpecialStatus> BY_ID;

    static {
        BY_ID = new ObjectMap<>();
        for (FighterSpecialStatus type : FighterSpecialStatus.values()) {
            BY_ID.put(type.name(), type);
            // Locale.US keeps the lowercase keys the same whatever the device's default locale is.
            BY_ID.put(type.name().toLowerCase(Locale.US), type);
        }
    }
}
