/*
 * Parses a guild joined socket event into the account id, an approval flag and member data. Fields
 * come from "payload" when present, else from the root, and the reset at the start means a pooled
 * instance carries nothing over.
 */
package com.dralevia.zombieoutpost.events.sock;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.clans.ClanMemberData;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommEvent;

public class SockGuildJoined implements ISockCommEvent, Pool.Poolable {

    private String gameAccountId;
    private boolean approved;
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
        // The flag uses the key "approve" and is false when that key is absent.
        approved = source.getBoolean("approve", false);
        clanMemberData.load(source);
        // A missing or empty id falls back to the user id the member data loaded from the same
        // object, so that load must run before this check.
        if (gameAccountId == null || gameAccountId.isEmpty()) {
            gameAccountId = clanMemberData.getUserId();
        }
    }

    @Override
    public void reset() {
        gameAccountId = null;
        approved = false;
        clanMemberData.reset();
    }

    public String getGameAccountId() {
        return gameAccountId;
    }

    public boolean isApproved() {
        return approved;
    }

    public ClanMemberData getClanMemberData() {
        return clanMemberData;
    }
}
