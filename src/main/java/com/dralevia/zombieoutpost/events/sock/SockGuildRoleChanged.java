/*
 * Parses a guild role change socket event into the affected account id, the new and previous role
 * ids, and member data. Fields come from "payload" when present, else from the root, and the reset
 * at the start keeps roles from an earlier pooled message from lingering.
 */
package com.dralevia.zombieoutpost.events.sock;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.clans.ClanMemberData;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommEvent;

public class SockGuildRoleChanged implements ISockCommEvent, Pool.Poolable {

    private String gameAccountId;
    private String roleId;
    private String previousRoleId;
    private final ClanMemberData clanMemberData = new ClanMemberData();

    @Override
    public void load(JsonValue data) {
        reset();
        JsonValue payload = data == null ? null : data.get("payload");
        JsonValue source = payload != null ? payload : data;
        if (source == null) {
            return;
        }

        gameAccountId = source.getString("gameAccountId", null);
        // A role is read with asString, so a numeric role 3 becomes "3". An absent key leaves the
        // role null.
        JsonValue roleValue = source.get("role");
        if (roleValue != null) {
            roleId = roleValue.asString();
        }
        // The previous role comes from the key "prevRole" under the same rules.
        JsonValue previousRoleValue = source.get("prevRole");
        if (previousRoleValue != null) {
            previousRoleId = previousRoleValue.asString();
        }

        clanMemberData.load(source);
        // An empty or missing id falls back to the user id in the member data loaded just above.
        if (gameAccountId == null || gameAccountId.isEmpty()) {
            gameAccountId = clanMemberData.getUserId();
        }
    }

    @Override
    public void reset() {
        gameAccountId = null;
        roleId = null;
        previousRoleId = null;
        clanMemberData.reset();
    }

    public String getGameAccountId() {
        return gameAccountId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getPreviousRoleId() {
        return previousRoleId;
    }

    public ClanMemberData getClanMemberData() {
        return clanMemberData;
    }
}
