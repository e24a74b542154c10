/*
 * Maps each rush event kind to the string that names it in data. fromString matches
 * case-insensitively, so "Flagship" gives ROADMAP_RUSH_EVENT, and unknown or null input throws
 * IllegalArgumentException.
 */
package com.dralevia.zombieoutpost.rush;

public enum ARushModelDataType {

    ASM_RUSH_EVENT("asm"),
    ROADMAP_RUSH_EVENT("flagship"),
    QUEST_RUSH_EVENT("rush");

    private final String value;
    /**
     * Cached once so that lookups do not copy the values() array on each call.
     */
    private static final ARushModelDataType[] values = ARushModelDataType.values();

    ARushModelDataType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static ARushModelDataType fromString(String type) {
        for (ARushModelDataType event : values) {
            if (event.value.equalsIgnoreCase(type))
                return event;
        }
        throw new IllegalArgumentException("No enum constant with value " + type);
    }

}
