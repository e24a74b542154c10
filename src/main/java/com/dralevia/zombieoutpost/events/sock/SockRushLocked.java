/*
 * Reads the event id from the root of a rush locked socket message; getString throws if "eventId"
 * is absent.
 */
package com.dralevia.zombieoutpost.events.sock;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommEvent;

public class SockRushLocked implements ISockCommEvent{

    private String eventId;

    public String getEventId() {
        return eventId;
    }

    @Override
    public void load(JsonValue data) {
        eventId = data.getString("eventId");
    }
}
