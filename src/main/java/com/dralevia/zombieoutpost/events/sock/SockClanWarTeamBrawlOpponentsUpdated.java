/*
 * Poolable socket event that reads warId, affectedSide and the state node from the payload. When
 * the payload node is absent, all three stay null after the reset.
 */
package com.dralevia.zombieoutpost.events.sock;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommEvent;

public class SockClanWarTeamBrawlOpponentsUpdated implements ISockCommEvent, Pool.Poolable {
    private String warId;
    private String affectedSide;
    private JsonValue stateJson;

    public String getWarId() {
        return warId;
    }

    public String getAffectedSide() {
        return affectedSide;
    }

    public JsonValue getStateJson() {
        return stateJson;
    }

    @Override
    public void load(JsonValue data) {
        reset();
        JsonValue payload = data == null ? null : data.get("payload");
        if (payload == null) return;

        warId = payload.getString("warId", null);
        // affectedSide is kept as the raw string, and a missing key gives null.
        affectedSide = payload.getString("affectedSide", null);
        // A missing state node gives null through JsonValue.get.
        stateJson = payload.get("state");
    }

    @Override
    public void reset() {
        warId = null;
        affectedSide = null;
        stateJson = null;
    }
}
