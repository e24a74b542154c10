/*
 * Lists the kinds of offer action and maps the string from a type attribute to one of them, giving
 * null when nothing matches.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions;

import com.dralevia.engine.offers.campaigns.internal.EnumNameNormalizer;

/**
 * The "type" attribute of an offer action, which picks its parser.
 */
public enum OfferActionType {
    SHOW_POPUP_CAMPAIGN,
    SHOW_DIALOG,
    HIGHLIGHT_HUD_BUTTON;

    /**
     * Case and dashes are ignored, so "show-dialog" gives SHOW_DIALOG. Unknown or blank names give
     * null.
     */
    public static OfferActionType fromString(String value) {
        String normalized = EnumNameNormalizer.normalizeEnumName(value);
        if (normalized == null || normalized.isEmpty()) {
            return null;
        }
        // Compares against each constant's name instead of using valueOf, so an unmatched name
        // gives null rather than an IllegalArgumentException.
        for (OfferActionType type : values()) {
            if (type.name().equals(normalized)) {
                return type;
            }
        }
        return null;
    }
}
