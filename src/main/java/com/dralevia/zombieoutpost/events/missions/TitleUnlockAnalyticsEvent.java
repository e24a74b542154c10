/*
 * Analytics event for a title unlock, tagged with tracking names for the item name, origin and
 * origin type. Fire stores all three exactly as given, null included, then dispatches the event.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "title")
public class TitleUnlockAnalyticsEvent extends Event {

    @TrackingField(fieldName = "item_name")
    private String name;

    @TrackingField(fieldName = "origin")
    private String origin;

    @TrackingField(fieldName = "origin_type")
    private String  originType;

    /**
     * The three arguments are not checked or transformed before being assigned.
     */
    public static void fire(String name, String origin, String originType) {
        EventModule eventModule = API.get(EventModule.class);
        TitleUnlockAnalyticsEvent event = eventModule.obtainFreeEvent(TitleUnlockAnalyticsEvent.class);
        event.name = name;
        event.origin = origin;
        event.originType = originType;
        eventModule.fireEvent(event);
    }
}
