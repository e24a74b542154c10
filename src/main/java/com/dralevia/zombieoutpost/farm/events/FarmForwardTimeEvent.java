/*
 * Carries how many farm minutes a forward ticket moved the clock. fire takes a pooled instance
 * from the event module, sets the minutes and dispatches it, and reset zeroes the value so the
 * instance can be reused.
 */
package com.dralevia.zombieoutpost.farm.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

/**
 * Fired when the farm clock is moved forward with a forward ticket; minutes is the jump.
 */
public class FarmForwardTimeEvent extends Event {

    private int minutes;

    public int getMinutes() {
        return minutes;
    }

    public static void fire(int minutes) {
        EventModule eventModule = API.get(EventModule.class);
        FarmForwardTimeEvent event = eventModule.obtainFreeEvent(FarmForwardTimeEvent.class);
        event.minutes = minutes;
        eventModule.fireEvent(event);
    }

    @Override
    public void reset() {
        super.reset();
        minutes = 0;
    }
}
