/*
 * Reports a finished limited-time event to AppsFlyer as finished_lte, with its name and level.
 * fire copies lteLevel unchanged, unlike LTEProgressEvent, which adds one to a zero-based index.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

@AppsFlierEvent(eventName = "finished_lte")
public class LTECompleteEvent extends Event {

    @AppsflierTrackingField(fieldName = "lte_name")
    private String lteName;

    @AppsflierTrackingField(fieldName = "lte_level")
    private int lteLevel;

    public static void fire(String lteName, int lteLevel) {
        EventModule eventModule = API.get(EventModule.class);
        LTECompleteEvent event = eventModule.obtainFreeEvent(LTECompleteEvent.class);
        event.lteName = lteName;
        event.lteLevel = lteLevel;
        eventModule.fireEvent(event);
    }
}
