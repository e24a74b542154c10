/*
 * Fires an AppsFlier calendar_visited event with its context set to "rush".
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

@AppsFlierEvent(eventName = "calendar_visited")
public class RushCalendarVisitedEvent extends Event {

    public static void fire() {
        RushCalendarVisitedEvent rushCalendarVisitedEvent = API.get(EventModule.class).obtainFreeEvent(RushCalendarVisitedEvent.class);
        // The context is set before firing, so the dispatched event already carries it.
        rushCalendarVisitedEvent.setContext("rush");
        API.get(EventModule.class).fireEvent(rushCalendarVisitedEvent);
    }

    @Override
    public int getAppsFlyerLoggingPercent () {
        return 10;
    }
}
