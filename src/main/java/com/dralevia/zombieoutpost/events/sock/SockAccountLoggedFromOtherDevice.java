/*
 * Socket event carrying one session id, read from the message's sessionId string.
 */
package com.dralevia.zombieoutpost.events.sock;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommEvent;

public class SockAccountLoggedFromOtherDevice implements ISockCommEvent {

    private String sessionId;


    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void load(JsonValue data) {
        // getString without a default throws when sessionId is absent.
        sessionId = data.getString("sessionId");
    }
}
