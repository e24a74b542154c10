/*
 * Lists the two popup show modes and parses either one from loosely written config text.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements;

import java.util.Locale;

public enum PopupPlacementShowMode {
    QUEUED,
    FORCE;

    public static PopupPlacementShowMode fromString(String value) {
        if (value == null) {
            return null;
        }

        // For example, " force " becomes "FORCE" and "force-now" becomes "FORCE_NOW", which
        // matches no mode and returns null.
        String normalized = value.trim()
                .toUpperCase(Locale.US)
                .replace('-', '_')
                .replace(' ', '_');
        if (normalized.isEmpty()) {
            return null;
        }
        for (PopupPlacementShowMode mode : values()) {
            if (mode.name().equals(normalized)) {
                return mode;
            }
        }
        return null;
    }
}
