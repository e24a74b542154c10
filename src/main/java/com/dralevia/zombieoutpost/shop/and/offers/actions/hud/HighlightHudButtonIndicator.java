/*
 * Two indicator kinds, plus a lenient lookup from config text.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions.hud;

import java.util.Locale;

/**
 * Indicator mode used by HIGHLIGHT_HUD_BUTTON action.
 */
public enum HighlightHudButtonIndicator {
    ARROW,
    FINGER;

    /**
     * Trims, upper-cases in the US locale and turns hyphens and spaces into underscores, so "
     * finger " matches FINGER. Null, blank or unknown text returns null, which the parser replaces
     * with ARROW.
     */
    public static HighlightHudButtonIndicator fromString(String rawValue) {
        if (rawValue == null) {
            return null;
        }
        String normalized = rawValue.trim().toUpperCase(Locale.US).replace('-', '_').replace(' ', '_');
        if (normalized.isEmpty()) {
            return null;
        }

        for (HighlightHudButtonIndicator indicator : values()) {
            if (indicator.name().equals(normalized)) {
                return indicator;
            }
        }
        return null;
    }
}
