/*
 * Parses a selector sort direction from text, case-insensitively.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.selector.args;

import java.util.Locale;

public enum SelectorSortOrder {
    ASC, DESC;

    public static SelectorSortOrder fromString(String raw) {
        // A missing or empty value defaults to ASC; any other unknown text throws.
        if (raw == null || raw.isEmpty()) return ASC;
        switch (raw.toLowerCase(Locale.US)) {
            case "asc": return ASC;
            case "desc": return DESC;
            default:
                throw new IllegalArgumentException("Unknown selector sort: " + raw);
        }
    }

}
