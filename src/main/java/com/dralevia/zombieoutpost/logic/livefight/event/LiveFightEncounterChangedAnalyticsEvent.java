/*
 * Reports location, level and encounter numbers as a tracking event. The static fire method fills
 * an instance obtained from the event module and fires it, while the annotations give each field
 * its tracking name.
 */
package com.dralevia.zombieoutpost.logic.livefight.event;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "idle_fight_progress")
public class LiveFightEncounterChangedAnalyticsEvent extends Event {

    @TrackingField(fieldName = "if_location")
    private int loc;
    @TrackingField(fieldName = "if_level")
    private int level;
    @TrackingField(fieldName = "if_encounter")
    private int encounter;

    /**
     * Stores the arguments unchecked, in the order location, level, encounter.
     */
    public static void fire (int loc, int level, int encounter) {
        EventModule eventModule = API.get(EventModule.class);
        LiveFightEncounterChangedAnalyticsEvent event = eventModule.obtainFreeEvent(LiveFightEncounterChangedAnalyticsEvent.class);
        event.loc = loc;
        event.level = level;
        event.encounter = encounter;
        eventModule.fireEvent(event);
    }
}
