/*
 * Poolable socket event that reads gameAccountId, taking it from a payload node when there is one
 * and otherwise from the message root.
 */
package com.dralevia.zombieoutpost.events.sock;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommEvent;

public class SockGuildJoinRequestApplied implements ISockCommEvent, Pool.Poolable {
    private String gameAccountId;

    public String getGameAccountId() {
        return gameAccountId;
    }

    @Override
    public void load(JsonValue data) {
        reset();
        JsonValue payload = data == null ? null : data.get("payload");
        // Falls back to the root, so {gameAccountId:"a1"} and {payload:{gameAccountId:"a1"}} both
        // yield a1.
        JsonValue source = payload == null ? data : payload;
        if (source == null) return;

        gameAccountId = source.getString("gameAccountId", null);
    }

    @Override
    public void reset() {
        gameAccountId = null;
    }
}
