/*
 * Names five HUD layouts plus UNKNOWN, each with a lowercase config id, and parses them from
 * loosely written text. fromString returns null for null or blank input and UNKNOWN for text that
 * matches nothing.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.hud;

import java.util.Locale;

public enum HudOfferPlacementTarget {
    BASE("base"),
    TRADE("trade"),
    LOOTING("looting"),
    ASM("asm"),
    FARM("farm"),
    UNKNOWN("unknown");

    private final String id;

    public String getId() {
        return id;
    }

    HudOfferPlacementTarget(String id) {
        this.id = id;
    }

    public static HudOfferPlacementTarget fromString(String string) {
        if (string == null) {
            return null;
        }
        String trimmed = string.trim();
        if (trimmed.isEmpty()) {
            return null;
        }

        // For example, " Farm " becomes "farm" and matches FARM, "village" returns UNKNOWN, and ""
        // returns null.
        String normalized = normalize(trimmed);
        for (HudOfferPlacementTarget target : values()) {
            if (target.id.equals(normalized)) {
                return target;
            }
            if (target.name().equalsIgnoreCase(normalized)) {
                return target;
            }
        }
        return UNKNOWN;
    }

    private static String normalize(String value) {
        // Locale.US keeps lowercasing independent of the device locale.
        return value.toLowerCase(Locale.US)
                .replace('_', '-')
                .replace(' ', '-');
    }
}
