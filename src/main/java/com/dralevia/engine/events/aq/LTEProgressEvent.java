/*
 * Reports progress in a limited-time event to AppsFlyer as progress_lte, with its name, current
 * level and maximum level, and fires it through EventModule.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

@AppsFlierEvent(eventName = "progress_lte")
public class LTEProgressEvent extends Event {

    @AppsflierTrackingField(fieldName = "lte_name")
    private String lteName;

    @AppsflierTrackingField(fieldName = "lte_level")
    private int lteLevel;

    @AppsflierTrackingField(fieldName = "lte_level_max")
    private int lteMaxLevel;

    public static void fire(String lteName, int lteLevelIndex, int lteMaxLevel) {
        EventModule eventModule = API.get(EventModule.class);
        LTEProgressEvent event = eventModule.obtainFreeEvent(LTEProgressEvent.class);
        event.lteName = lteName;
        // The caller passes a zero-based index, but lte_level is reported one-based, so index 0
        // becomes level 1 and index 4 becomes 5. lteMaxLevel is sent as given.
        event.lteLevel = lteLevelIndex + 1;
        event.lteMaxLevel = lteMaxLevel;
        eventModule.fireEvent(event);
    }
}
