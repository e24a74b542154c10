/*
 * Poolable socket event that reads only warId from the message's payload node.
 */
package com.dralevia.zombieoutpost.events.sock;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommEvent;

public class SockClanWarDayChanged implements ISockCommEvent, Pool.Poolable {
    private String warId;

    public String getWarId() {
        return warId;
    }

    @Override
    public void load(JsonValue data) {
        reset();
        JsonValue payload = data == null ? null : data.get("payload");
        // A missing data or payload node leaves warId null, because reset has already cleared it.
        if (payload == null) return;

        warId = payload.getString("warId", null);
    }

    @Override
    public void reset() {
        warId = null;
    }
}
