/*
 * fromString normalizes the config text with EnumNameNormalizer and compares the result with each
 * constant's name.
 */
package com.dralevia.engine.offers.campaigns;

import com.dralevia.engine.offers.campaigns.internal.EnumNameNormalizer;

/**
 * What an evaluation does with an eligible campaign: only mark it active, or also place its
 * presenter. Config writes them as "activate-only" and "activate-and-place".
 */
public enum OfferActivationAction {
    ACTIVATE_ONLY,
    ACTIVATE_AND_PLACE;

    /**
     * Unknown or null names give null, which the readers log.
     */
    public static OfferActivationAction fromString(String value) {
        // " activate-only " becomes "ACTIVATE_ONLY" and matches; "activate and place" becomes
        // "ACTIVATE_AND_PLACE".
        String normalized = EnumNameNormalizer.normalizeEnumName(value);
        if (normalized == null) {
            return null;
        }
        for (OfferActivationAction action : values()) {
            if (action.name().equals(normalized)) {
                return action;
            }
        }
        // Normalized text that names no constant, such as "place", ends here.
        return null;
    }
}
