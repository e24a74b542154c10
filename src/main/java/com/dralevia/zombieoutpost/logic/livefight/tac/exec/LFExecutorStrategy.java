/*
 * Executor strategies named by the "apply" key of scheduling json, resolved by name.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec;

import com.badlogic.gdx.utils.ObjectMap;

import java.util.Locale;

public enum LFExecutorStrategy {
    REGULAR, SEQUENTIAL;

    private static final ObjectMap<String, LFExecutorStrategy> BY_ID;

    static {
        BY_ID = new ObjectMap<>();
        // Both the constant name and its lowercase form are keys, so "SEQUENTIAL" and "sequential"
        // resolve, while mixed case such as "Sequential" gives null.
        for (LFExecutorStrategy strategy : values()) {
            BY_ID.put(strategy.name(), strategy);
            BY_ID.put(strategy.name().toLowerCase(Locale.US), strategy);
        }
    }

    public static LFExecutorStrategy fromName(String strategyName) {
        return BY_ID.get(strategyName);
    }

}
