/*
 * Lists the periodic reset kinds, each with a period in seconds, a timer key and the hour of day
 * the reset aligns to. Lookups by timer key run over an Array of the constants that is built
 * lazily once.
 */
package com.dralevia.engine.logic.data;

import com.badlogic.gdx.utils.Array;

import lombok.Getter;

@Getter
public enum TimeBasedResetType {
    /**
     * Periods are 86400 seconds for a day, 604800 for a week and 2592000 for thirty days.
     */
    DAILY_RESET(24*60*60, "PLAYER_DAILY_RESET", 4),
    WEEKLY_RESET(7*24*60*60, "PLAYER_WEEKLY_RESET", 4),
    MONTHLY_RESET(30*24*60*60, "PLAYER_MONTHLY_RESET", 4),
    NINE_AM_RESET(24*60*60, "PLAYER_9AM_RESET", 9);

    private static Array<TimeBasedResetType> cachedValues;
    private final int totalSeconds;
    private final String timerKey;
    private final int hourToReset;

    TimeBasedResetType(int totalSeconds, String timerKey, int hourToReset) {
        this.totalSeconds = totalSeconds;
        this.timerKey = timerKey;
        this.hourToReset = hourToReset;
    }

    public static boolean hasValue(String key) {
        for (TimeBasedResetType value : cachedValues()) {
            if (value.getTimerKey().equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    public static Array<TimeBasedResetType> cachedValues() {
        if (cachedValues == null) {
            cachedValues = new Array<>();
            for (TimeBasedResetType value : values()) {
                cachedValues.add(value);
            }
        }
        return cachedValues;
    }

    // Matches by timer key first, then falls back to the enum constant name
    public static TimeBasedResetType getValueForKey(String key) {
        for (TimeBasedResetType value : cachedValues()) {
            if (value.getTimerKey().equalsIgnoreCase(key)) {
                return value;
            }
        }
        return valueOf(key);
    }
}
