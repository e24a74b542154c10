/*
 * Lists the three ways a stat value is modified, each with a lowercase data id.
 */
package com.dralevia.zombieoutpost.logic.fightboost;

import com.badlogic.gdx.utils.ObjectMap;

import java.util.Locale;

public enum ModifyStatMode {
    MUL("mul"), SET("set"), ADD("add");

    private static final ObjectMap<String, ModifyStatMode> ID_MAP;
    static {
        ID_MAP = new ObjectMap<>();
        for(ModifyStatMode m: ModifyStatMode.values()) {
            // Each mode is stored under its lowercase and uppercase id, so "mul" and "MUL" both
            // resolve while "Mul" returns null.
            ID_MAP.put(m.id, m);
            ID_MAP.put(m.id.toUpperCase(Locale.US), m);
        }
    }

    private final String id;

    ModifyStatMode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static ModifyStatMode fromId(String id){
        return ID_MAP.get(id);
    }
}
