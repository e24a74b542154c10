/*
 * Sends a character unlock to analytics. fire() stores the name, origin and origin type on an
 * event from the EventModule, and the annotations publish them under the event name character
 * before it fires.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "character")
public class CharacterUnlockAnalyticsEvent extends Event {

    @TrackingField(fieldName = "item_name")
    private String name;
    @TrackingField(fieldName = "origin")
    private String origin;
    @TrackingField(fieldName = "origin_type")
    private String originType;

    public static void fire(String name, String origin, String originType){
        // The module is looked up once and reused for obtainFreeEvent and fireEvent.
        EventModule eventModule = API.get(EventModule.class);
        final CharacterUnlockAnalyticsEvent event = eventModule.obtainFreeEvent(CharacterUnlockAnalyticsEvent.class);
        event.name = name;
        event.origin = origin;
        event.originType = originType;
        eventModule.fireEvent(event);
    }
}
