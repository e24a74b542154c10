/*
 * Socket event that parses arena status and time range from string fields into enums. Getters
 * return them after load.
 */
package com.dralevia.zombieoutpost.events.sock;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommEvent;
import com.dralevia.zombieoutpost.logic.ArenaManager;

import java.util.Locale;

public class SockArenaStatusChanged implements ISockCommEvent {
    private Status status;
    private ArenaManager.TimeRange timeRange;

    public Status getStatus() {
        return status;
    }

    public ArenaManager.TimeRange getTimeRange() {
        return timeRange;
    }

    @Override
    public void load(JsonValue data) {
        // Upper-casing with the English locale maps "started" to STARTED on any device locale, and
        // an unknown name makes valueOf throw.
        status = Status.valueOf(data.getString("status").toUpperCase(Locale.ENGLISH));
        timeRange = ArenaManager.TimeRange.valueOf(data.getString("timeRange").toUpperCase(Locale.ENGLISH));
    }

    public enum Status {
        STARTED,
        ENDED
    }
}
