/*
 * Parses a selector's melee or ranged filter and tests fighters against it.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.selector.args;

import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;

import java.util.Locale;

public enum SelectorTargetType {
    MELEE,
    RANGED;

    public static SelectorTargetType fromString(String raw) {
        // Null or empty input gives null, meaning no filter; unknown text throws instead.
        if (raw == null || raw.isEmpty()) return null;
        switch (raw.toLowerCase(Locale.US)) {
            case "melee":  return MELEE;
            case "ranged": return RANGED;
            default:
                throw new IllegalArgumentException("Unknown selector type_filter: " + raw);
        }
    }

    /**
     * Delegates to the fighter's own melee or ranged flag.
     */
    public boolean check(LiveFighter target) {
        switch (this) {
            case MELEE: return target.isMelee();
            case RANGED: return target.isRanged();
            default: return false;
        }
    }
}
