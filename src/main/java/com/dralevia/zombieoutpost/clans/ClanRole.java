/*
 * Clan ranks, declared in rank order so that the last constant is the lowest, each carrying an id,
 * localization keys for its title and description, and a badge drawable path. The lookups turn a
 * stored role string into a constant by matching its id or its 1-based position. An unknown or
 * empty string falls back to the lowest rank, except in the optional lookup, which returns null.
 */
package com.dralevia.zombieoutpost.clans;

import com.dralevia.zombieoutpost.localization.I18NKeys;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Declaration order is relied on: getWorstRole takes the last constant, and fromRoleIndex maps
 * position n to the n-th constant.
 */
public enum ClanRole {
    OVERSEER("overseer", I18NKeys.OVERSEER.getKey(), I18NKeys.OVERSEER_DESCRIPTION.getKey(), "ui-clan-rank-overseer"),
    MARSHAL("marshal", I18NKeys.MARSHAL.getKey(), I18NKeys.MARSHAL_DESCRIPTION.getKey(), "ui-clan-rank-marshal"),
    CAPTAIN("captain", I18NKeys.CAPTAIN.getKey(), I18NKeys.CAPTAIN_DESCRIPTION.getKey(), "ui-clan-rank-captain"),
    SERGEANT("sergeant", I18NKeys.SERGEANT.getKey(), I18NKeys.SERGEANT_DESCRIPTION.getKey(), "ui-clan-rank-sergent"),
    RANGER("ranger", I18NKeys.RANGER.getKey(), I18NKeys.RANGER_DESCRIPTION.getKey(), "ui-clan-rank-ranger"),
    VETERAN("veteran", I18NKeys.VETERAN.getKey(), I18NKeys.VETERAN_DESCRIPTION.getKey(), "ui-clan-rank-veteran"),
    DRIFTER("drifter", I18NKeys.DRIFTER.getKey(), I18NKeys.DRIFTER_DESCRIPTION.getKey(), "ui-clan-rank-drifter"),
    ROOKIE("rookie", I18NKeys.ROOKIE.getKey(), I18NKeys.ROOKIE_DESCRIPTION.getKey(), "ui-clan-rank-rookie");

    private static final Logger log = LoggerFactory.getLogger(ClanRole.class);

    @Getter
    private final String roleId;

    @Getter
    private final String title;

    @Getter
    private final String description;

    @Getter
    private final String badgeDrawablePath;

    ClanRole(String roleId, String title, String description, String badgeDrawablePath) {
        this.roleId = roleId;
        this.title = title;
        this.description = description;
        this.badgeDrawablePath = badgeDrawablePath;
    }

    public static ClanRole fromRoleId(String roleId) {
        if (roleId == null || roleId.isEmpty()) {
            // A missing id falls back to the lowest rank (ROOKIE), not to null.
            return getWorstRole();
        }

        for (ClanRole clanRole : values()) {
            // Ids match case-insensitively, so "Captain" resolves to CAPTAIN.
            if (clanRole.getRoleId().equalsIgnoreCase(roleId)) {
                return clanRole;
            }
        }

        // Numeric strings are also accepted as 1-based positions, e.g. "1" gives OVERSEER and "8"
        // gives ROOKIE.
        ClanRole indexedRole = fromRoleIndex(roleId);
        if (indexedRole != null) {
            return indexedRole;
        }

        // This is reached for a string like "9" or "admin", which is logged and then mapped to the
        // lowest rank.
        log.error("Unknown clan roleId='{}'", roleId);
        return getWorstRole();
    }

    /**
     * Unlike fromRoleId, a null or empty id yields null rather than the lowest rank.
     */
    public static ClanRole fromOptionalRoleId(String roleId) {
        if (roleId == null || roleId.isEmpty()) {
            return null;
        }

        return fromRoleId(roleId);
    }

    public static ClanRole getWorstRole() {
        ClanRole[] values = values();
        return values[values.length - 1];
    }

    private static ClanRole fromRoleIndex(String roleId) {
        int roleIndex;
        try {
            roleIndex = Integer.parseInt(roleId);
        } catch (NumberFormatException e) {
            return null;
        }

        ClanRole[] values = values();
        // Both "0" and any value above the constant count return null here, so the caller can log
        // the string and fall back.
        if (roleIndex < 1 || roleIndex > values.length) {
            return null;
        }

        return values[roleIndex - 1];
    }
}
