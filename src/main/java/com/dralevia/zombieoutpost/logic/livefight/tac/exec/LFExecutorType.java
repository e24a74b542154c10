/*
 * Executor types, each tied to the lowercase name used in json, with a lookup from that name back
 * to the constant.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum LFExecutorType {
    DAMAGE("damage"),
    HEAL("heal"),
    STAT("stat"),
    STATUS("status"),
    TARGET("target");

    private static final Map<String, LFExecutorType> BY_NAME;

    static {
        BY_NAME = new HashMap<>();

        // Keys come from the json name field, not name(); those names are already lowercase, so
        // both puts store the same key and fromName matches only the lowercase form, returning
        // null for "DAMAGE".
        for (LFExecutorType executorType : values()) {
            BY_NAME.put(executorType.name, executorType);
            BY_NAME.put(executorType.name.toLowerCase(Locale.US), executorType);
        }
    }

    private final String name;

    public String getName() {
        return name;
    }

    /**
     * @param name the name used from jsons to identify the type of the executor
     */
    LFExecutorType(String name) {
        this.name = name;
    }

    public static LFExecutorType fromName(String executorName) {
        return BY_NAME.get(executorName);
    }
}
