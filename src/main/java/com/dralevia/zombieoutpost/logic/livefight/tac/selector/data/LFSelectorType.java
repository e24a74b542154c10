/*
 * Lists the selector kinds, each with the lowercase name used to look it up from data.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.selector.data;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum LFSelectorType {
    SELF("self"),
    TARGET("target"),
    BROAD("broad"),
    POSITION("position"),
    PETS("pets"),
    STAT("stat"),
    STATUS("status"),
    ;

    private static final Map<String, LFSelectorType> NAME_MAP = new HashMap<>();

    static {
        // Both keys are the same for these lowercase names, so a lookup only matches the exact
        // lowercase form: "SELF" gives null.
        for (LFSelectorType type : values()) {
            NAME_MAP.put(type.name, type);
            NAME_MAP.put(type.name.toLowerCase(Locale.US), type);
        }
    }

    private final String name;

    public String getName() {
        return name;
    }

    LFSelectorType(String name) {
        this.name = name;
    }


    /**
     * Unknown or null-mapped names return null rather than throwing.
     */
    public static LFSelectorType fromName(String name) {
        return NAME_MAP.get(name);
    }
}
