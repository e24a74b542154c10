/*
 * Lists the fight modes that a lost-fight trigger can name, each with a lowercase id, and maps
 * configuration text to a mode.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.lost.fight;

import java.util.Locale;

import lombok.Getter;

public enum FightMode {
    LIVE_FIGHT("live_fight"),
    ARENA("arena"),
    MISSION("mission"),
    ZOMBIE_HUNT("zombie_hunt"),
    ENDLESS_GRAVEYARD("endless_graveyard"),
    LIBRARY_RUN("library_run"),
    PET_RUN("pet_run"),
    UNKNOWN("unknown");

    @Getter private final String id;

    FightMode(String id) {
        this.id = id;
    }

    /**
     * Returns null for null or blank input. Otherwise it normalizes the text and compares it with
     * each id and each constant name. Example: " Zombie-Hunt " becomes "zombie_hunt" and gives
     * ZOMBIE_HUNT. Text that matches nothing gives UNKNOWN.
     */
    public static FightMode fromString(String value) {
        if (value == null) {
            return null;
        }

        value = value.trim();
        if (value.isEmpty()) {
            return null;
        }

        String normalized = normalize(value);
        for (FightMode mode : values()) {
            if (mode.id.equals(normalized)) {
                return mode;
            }
            if (mode.name().equalsIgnoreCase(normalized)) {
                return mode;
            }
        }
        return UNKNOWN;
    }

    private static String normalize(String value) {
        // Locale.US keeps lowercasing the same whatever the device locale is.
        return value.toLowerCase(Locale.US).replace('-', '_').replace(' ', '_');
    }
}
