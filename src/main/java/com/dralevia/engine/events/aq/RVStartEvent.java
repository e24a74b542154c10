/*
 * Holds the placement and placement type reported as "rv_start", each under its own key. There is
 * no fire method, so callers obtain the instance, set both fields and fire it.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;

@AppsFlierEvent(eventName = "rv_start")
public class RVStartEvent extends Event {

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
}
