/*
 * Configuration for one role: its id, member limit, the id of the highest role it may assign, and
 * its allowed actions. The action set is kept as it was passed in.
 */
package com.dralevia.zombieoutpost.clans;

import java.util.EnumSet;

import lombok.Getter;

@Getter
public final class ClanRoleConfigData {
    private final String roleId;
    /**
     * When the entry omits a limit, ClanRolesGameData loads -1.
     */
    private final int limit;
    private final String maxAssignableRoleId;
    private final EnumSet<ClanRoleAction> actions;

    public ClanRoleConfigData(String roleId, int limit, String maxAssignableRoleId,
                              EnumSet<ClanRoleAction> actions) {
        this.roleId = roleId;
        this.limit = limit;
        this.maxAssignableRoleId = maxAssignableRoleId;
        this.actions = actions;
    }
}
