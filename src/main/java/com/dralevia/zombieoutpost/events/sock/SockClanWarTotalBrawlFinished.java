/*
 * Poolable socket event that reads warId and the state node from the payload, after clearing any
 * values left from a previous use.
 */
package com.dralevia.zombieoutpost.events.sock;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommEvent;

public class SockClanWarTotalBrawlFinished implements ISockCommEvent, Pool.Poolable {
    private String warId;
    private JsonValue stateJson;

    public String getWarId() {
        return warId;
    }

    public JsonValue getStateJson() {
        return stateJson;
    }

    @Override
    public void load(JsonValue data) {
        reset();
        JsonValue payload = data == null ? null : data.get("payload");
        // Returns early with both fields null when data or its payload is missing.
        if (payload == null) return;

        warId = payload.getString("warId", null);
        stateJson = payload.get("state");
    }

    @Override
    public void reset() {
        warId = null;
        stateJson = null;
    }
}
