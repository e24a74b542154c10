/*
 * Socket command with no payload; receiving the message is itself the signal, so load reads
 * nothing.
 */
package com.dralevia.zombieoutpost.events.sock;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommEvent;

public class SockGameRestartCommand implements ISockCommEvent {
    @Override
    public void load(JsonValue data) {
        //nothing here
    }
}
