/*
 * Effect select types read from the "type" key of effect json, resolved by name.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec;

import com.badlogic.gdx.utils.ObjectMap;

import java.util.Locale;

public enum TacticalEffectSelectType {
    TARGET,
    POSITION;

    private static final ObjectMap<String, TacticalEffectSelectType> NAME_MAP;

    static {
        NAME_MAP = new ObjectMap<>();
        // Exact and lowercase constant names are both keys, so "TARGET" and "target" resolve while
        // other spellings give null.
        for (TacticalEffectSelectType selectionType : values()) {
            NAME_MAP.put(selectionType.name(), selectionType);
            NAME_MAP.put(selectionType.name().toLowerCase(Locale.US), selectionType);
        }
    }

    public static TacticalEffectSelectType fromName(String name) {
        return NAME_MAP.get(name);
    }
}
