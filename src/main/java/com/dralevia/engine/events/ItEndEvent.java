/*
 * Takes a pooled event from EventModule, fills in a placement and its type, then fires it. Both
 * fields carry export names under one annotation set; only placement, exported as "goal", carries
 * the other.
 */
package com.dralevia.engine.events;

import com.dralevia.engine.api.API;

@AppsFlierEvent(eventName = "it_finish")
@TrackingEvent(eventName = "it_finish")
public class ItEndEvent extends Event {
    @AppsflierTrackingField(fieldName = "placement")
    @TrackingField(fieldName = "goal")
    private String placement;

    @AppsflierTrackingField(fieldName = "placement_type")
    private String placementType;

    public static void fire(String placement) {
        // Without a type, placementType is sent as the empty string rather than null.
        fire(placement, "");
    }

    public static void fire(String placement, String placementType) {
        EventModule eventModule = API.get(EventModule.class);
        ItEndEvent itEndEvent = eventModule.obtainFreeEvent(ItEndEvent.class);
        itEndEvent.placement = placement;
        itEndEvent.placementType = placementType;
        eventModule.fireEvent(itEndEvent);
    }
}
