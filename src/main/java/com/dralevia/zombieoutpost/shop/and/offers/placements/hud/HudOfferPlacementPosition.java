/*
 * Names four HUD corners plus UNKNOWN, each with a hyphenated config id, and parses them from
 * loosely written text. fromString returns null for null or blank input and UNKNOWN for text that
 * matches nothing.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.hud;

import java.util.Locale;

public enum HudOfferPlacementPosition {
    TOP_LEFT("top-left"),
    TOP_RIGHT("top-right"),
    BOTTOM_LEFT("bottom-left"),
    BOTTOM_RIGHT("bottom-right"),
    UNKNOWN("unknown");

    private final String id;

    public String getId() {
        return id;
    }

    HudOfferPlacementPosition(String id) {
        this.id = id;
    }

    public static HudOfferPlacementPosition fromString(String string) {
        if (string == null) {
            return null;
        }
        String trimmed = string.trim();
        if (trimmed.isEmpty()) {
            return null;
        }

        // For example, " Top_Right " becomes "top-right" and matches TOP_RIGHT's id; "centre"
        // matches nothing and returns UNKNOWN.
        String normalized = normalize(trimmed);
        for (HudOfferPlacementPosition position : values()) {
            if (position.id.equals(normalized)) {
                return position;
            }
            if (position.name().equalsIgnoreCase(normalized)) {
                return position;
            }
        }
        return UNKNOWN;
    }

    private static String normalize(String value) {
        // Locale.US keeps lowercasing independent of the device locale, where a rule such as
        // Turkish dotted i could change letters.
        return value.toLowerCase(Locale.US)
                .replace('_', '-')
                .replace(' ', '-');
    }
}
