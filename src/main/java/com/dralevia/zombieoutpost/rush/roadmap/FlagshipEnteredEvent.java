/*
 * Tracking event named enter_flagship; fire takes a free instance from the EventModule and
 * dispatches it right away.
 */
package com.dralevia.zombieoutpost.rush.roadmap;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "enter_flagship")
public class FlagshipEnteredEvent extends Event {

    public static void fire () {
        var eventManager = API.get(EventModule.class);
        FlagshipEnteredEvent freeEvent = eventManager.obtainFreeEvent(FlagshipEnteredEvent.class);
        eventManager.fireEvent(freeEvent);
    }
}
