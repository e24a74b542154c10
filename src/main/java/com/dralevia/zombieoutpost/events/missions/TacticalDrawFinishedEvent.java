/*
 * Reports that a tactical draw finished, with the count copied by fire into an EventModule
 * instance before dispatch.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class TacticalDrawFinishedEvent extends Event {
    private int count;

    public int getCount() {
        return count;
    }

    public static void fire(int count) {
        TacticalDrawFinishedEvent event = API.get(EventModule.class).obtainFreeEvent(TacticalDrawFinishedEvent.class);
        event.count = count;
        API.get(EventModule.class).fireEvent(event);
    }
}
