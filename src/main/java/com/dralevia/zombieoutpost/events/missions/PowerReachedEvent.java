/*
 * Reports a power value reached together with the previous highest, both as longs, so listeners
 * can compare them. For example, a reached value of 1200 against a previous highest of 1000 is a
 * gain of 200. fire() sets both before firing.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class PowerReachedEvent extends Event {

    private long reachedPower;
    private long previousHighest;

    public long getReachedPower() {
        return reachedPower;
    }

    public long getPreviousHighest() {
        return previousHighest;
    }


    public static void fire(long reachedPower, long previousHighest) {

        PowerReachedEvent event = API.get(EventModule.class).obtainFreeEvent(PowerReachedEvent.class);
        event.reachedPower = reachedPower;
        event.previousHighest = previousHighest;
        API.get(EventModule.class).fireEvent(event);
    }
}
