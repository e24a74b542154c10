/*
 * Reports "rv_show" at most once per placement within a day. fire looks up the placement's last
 * recorded time in rvShowTimes in the saved analytics data and stops if that time is under a day
 * old. Otherwise it records the current time and fires an event carrying the placement and its
 * type.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.AnalyticsData;

@AppsFlierEvent(eventName = "rv_show")
public class RVShowEvent extends Event {
    /**
     * 1000 * 60 * 60 * 24 is 86,400,000 milliseconds, which fits in an int.
     */
    private static final int day = 1000 * 60 * 60 * 24;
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

    public static void fire(String placement, String placementType) {
        ASaveData ASaveData = API.get(ASaveData.class);
        APlayerData APlayerData = ASaveData.get();
        AnalyticsData analyticsData = APlayerData.analyticsData;
        if(analyticsData.rvShowTimes.containsKey(placement)) {
            long delta = System.currentTimeMillis() - analyticsData.rvShowTimes.get(placement);
            // The comparison is strict, and a suppressed call leaves rvShowTimes unchanged, so the
            // window runs from the last fired show. For a show fired at hour 0, calls at hours 6
            // and 23 are dropped and a call at hour 24 fires.
            if(delta < day) {
                return;
            }
        }
        analyticsData.rvShowTimes.put(placement, System.currentTimeMillis());


        RVShowEvent showEvent = API.get(EventModule.class).obtainFreeEvent(RVShowEvent.class);

        showEvent.setPlacement(placement);
        showEvent.setPlacementType(placementType);


        API.get(EventModule.class).fireEvent(showEvent);

    }
}
