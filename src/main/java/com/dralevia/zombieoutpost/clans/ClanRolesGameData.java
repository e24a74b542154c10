/*
 * Builds role configs from a JSON object whose child names are role ids, and records those ids in
 * file order as the hierarchy.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.OrderedMap;

import java.util.EnumSet;

import lombok.Getter;

@Getter
public final class ClanRolesGameData {

    /**
     * Used when an entry has no "limit" field.
     */
    private static final int DEFAULT_ROLE_LIMIT = -1;

    private final OrderedMap<String, ClanRoleConfigData> roleConfigsById = new OrderedMap<>();
    private final Array<String> hierarchy = new Array<>();

    public void load(JsonValue rolesJson) {
        // A null payload leaves previously loaded configs and hierarchy unchanged.
        if (rolesJson == null) {
            return;
        }

        roleConfigsById.clear();

        for (JsonValue roleJson = rolesJson.child; roleJson != null; roleJson = roleJson.next) {
            String roleId = roleJson.name();
            int limit = roleJson.getInt("limit", DEFAULT_ROLE_LIMIT);
            // When the entry omits this field, it is left null.
            String maxAssignableRoleId = roleJson.getString("maxAssignableRoleId", null);

            EnumSet<ClanRoleAction> actions = EnumSet.noneOf(ClanRoleAction.class);

            JsonValue actionsJson = roleJson.get("actions");
            if (actionsJson != null) {
                for (JsonValue actionJson = actionsJson.child; actionJson != null; actionJson = actionJson.next) {
                    // Unrecognized action strings come back as null from fromId and are dropped,
                    // so a typo in the config silently removes that permission.
                    ClanRoleAction action = ClanRoleAction.fromId(actionJson.asString());
                    if (action != null) {
                        actions.add(action);
                    }
                }
            }

            roleConfigsById.put(roleId, new ClanRoleConfigData(roleId, limit, maxAssignableRoleId, actions));
        }

        // The hierarchy is rebuilt from the map's insertion order, so role order follows the JSON
        // order.
        hierarchy.clear();
        for (String roleId : roleConfigsById.orderedKeys()) {
            hierarchy.add(roleId);
        }
    }
}
