/*
 * A static helper only; the private constructor keeps it from being instantiated.
 */
package com.dralevia.engine.offers.campaigns.internal;

import java.util.Locale;

/**
 * Turns a name from config into the form enum-like ids are keyed by: trimmed, in upper case,
 * with dashes and spaces turned into underscores. "activate-and-place" and
 * "ACTIVATE_AND_PLACE" both give "ACTIVATE_AND_PLACE".
 */
public final class EnumNameNormalizer {

    private EnumNameNormalizer() {
    }

    public static String normalizeEnumName(String name) {
        if (name == null) {
            return null;
        }
        return name.trim().toUpperCase(Locale.US).replace('-', '_').replace(' ', '_');
    }
}
