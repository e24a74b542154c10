/*
 * Poolable socket event that reads guild, applicant and approver ids and usernames. The fields
 * come from the payload node when there is one and otherwise from the message root. Every field
 * defaults to null when its key is missing, and reset clears them all before each load.
 */
package com.dralevia.zombieoutpost.events.sock;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommEvent;

public class SockGuildJoinRequestApproved implements ISockCommEvent, Pool.Poolable {
    private String guildId;
    private String gameAccountId;
    private String approverGameAccountId;
    private String approverUsername;
    private String appliedUsername;

    public String getGuildId() {
        return guildId;
    }

    public String getGameAccountId() {
        return gameAccountId;
    }

    public String getApproverGameAccountId() {
        return approverGameAccountId;
    }

    public String getApproverUsername() {
        return approverUsername;
    }

    public String getAppliedUsername() {
        return appliedUsername;
    }

    @Override
    public void load(JsonValue data) {
        reset();
        JsonValue payload = data == null ? null : data.get("payload");
        // With no payload node, the keys are read from the root, so {guildId:"g"} and
        // {payload:{guildId:"g"}} give the same guildId "g".
        JsonValue source = payload == null ? data : payload;
        if (source == null) return;

        // Each key is read independently, so a partial message fills some fields and leaves the
        // others null.
        guildId = source.getString("guildId", null);
        gameAccountId = source.getString("gameAccountId", null);
        approverGameAccountId = source.getString("approverGameAccountId", null);
        approverUsername = source.getString("approverUsername", null);
        appliedUsername = source.getString("appliedUsername", null);
    }

    @Override
    public void reset() {
        guildId = null;
        gameAccountId = null;
        approverGameAccountId = null;
        approverUsername = null;
        appliedUsername = null;
    }
}
