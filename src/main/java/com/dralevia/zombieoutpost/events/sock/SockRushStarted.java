/*
 * Keeps the whole rush started socket message by reference for callers to read through getJson,
 * without parsing any field.
 */
package com.dralevia.zombieoutpost.events.sock;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommEvent;

public class SockRushStarted implements ISockCommEvent{

    private JsonValue json;

    public JsonValue getJson() {
        return json;
    }

    @Override
    public void load(JsonValue data) {
        this.json = data;
    }
}
