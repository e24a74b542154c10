/*
 * Socket event for an inbox update that reads no data and ignores its message.
 */
package com.dralevia.zombieoutpost.events.sock;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommEvent;

public class SockInboxUpdated implements ISockCommEvent{

    @Override
    public void load(JsonValue data) {

    }
}
