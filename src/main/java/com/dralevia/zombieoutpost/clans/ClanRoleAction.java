/*
 * Actions that clan roles may be allowed to perform, each keyed by the string id used in role
 * configuration. fromId maps a config string back to a constant.
 */
package com.dralevia.zombieoutpost.clans;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ClanRoleAction {
    TRANSFER_OWN_ROLE("transfer_own_role"),
    CHANGE_ROLE("change_role"),
    APPROVE_REQUEST("approve"),
    CHANGE_JOIN_SETTING("change_setting"),
    REMOVE_MEMBER("remove"),
    CHANGE_CLAN_FLAG("change_flag"),
    SET_ANNOUNCEMENT("announce"),
    CHANGE_CLAN_NAME("change_name"),
    SET_WAVE_COMPOSITION("set_wave_composition");

    private static final Logger log = LoggerFactory.getLogger(ClanRoleAction.class);

    @Getter
    private final String id;

    ClanRoleAction(String id) {
        this.id = id;
    }

    /**
     * Matching is exact and case-sensitive. An unknown or null id is logged and returns null, and
     * callers must skip that null.
     */
    public static ClanRoleAction fromId(String id) {
        for (ClanRoleAction value : values()) {
            if (value.id.equals(id)) {
                return value;
            }
        }

        log.error("Unknown clan role action id='{}'", id);
        return null;
    }
}
