/*
 * Carries the rv_click tracking event with a placement and a placement type. Callers normally use
 * fire, which gets an instance from EventModule, fills both fields and passes it to fireEvent; the
 * setters serve code that fills an instance itself.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

/**
 * Please change camelCase to underscores for parameters
 * AppsFlier plugin
 */
@AppsFlierEvent(eventName = "rv_click")
public class RVClickEvent  extends Event {

    @AppsflierTrackingField(fieldName = "placement")
    private String placement;

    @AppsflierTrackingField(fieldName = "placement_type")
    private String placementType;


    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setPlacementType(String placementType) {
        this.placementType = placementType;
    }

    /**
     * The fields are assigned directly, not through the setters, before fireEvent, so listeners
     * see both values; null inputs pass through unchecked.
     */
    public static void fire(String placement, String placementType) {
        final RVClickEvent event = API.get(EventModule.class).obtainFreeEvent(RVClickEvent.class);
        event.placement = placement;
        event.placementType = placementType;
        API.get(EventModule.class).fireEvent(event);
    }
}
