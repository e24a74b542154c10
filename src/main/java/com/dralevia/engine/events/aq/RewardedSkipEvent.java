/*
 * Declares the rewarded_get tracking event with placement and placement type fields. There is no
 * fire helper here, so whoever fires it fills it through the setters first.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;

@AppsFlierEvent(eventName = "rewarded_get")
public class RewardedSkipEvent extends Event {

    @AppsflierTrackingField(fieldName = "placement")
    String placement;

    @AppsflierTrackingField(fieldName = "placement_type")
    String placementType;

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setPlacementType(String placementType) {
        this.placementType = placementType;
    }

}
