/*
 * Poolable socket event that keeps the whole payload node and reads warId from it. Missing data or
 * a missing payload leaves both fields null.
 */
package com.dralevia.zombieoutpost.events.sock;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommEvent;

public class SockClanWarClanUpdated implements ISockCommEvent, Pool.Poolable {
    private String warId;
    private JsonValue payloadJson;

    public String getWarId() {
        return warId;
    }

    public JsonValue getPayloadJson() {
        return payloadJson;
    }

    @Override
    public void load(JsonValue data) {
        // Clearing first means a reused pooled instance keeps nothing from its previous load.
        reset();
        JsonValue payload = data == null ? null : data.get("payload");
        // Stored before the null check, so a message without a payload leaves getPayloadJson
        // returning null.
        payloadJson = payload;
        if (payload == null) return;

        warId = payload.getString("warId", null);
    }

    @Override
    public void reset() {
        warId = null;
        payloadJson = null;
    }
}
