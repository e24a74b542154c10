/*
 * Reports the start of an LTE under the @AppsFlierEvent name "started_lte", with the given name
 * sent under the key "lte_name". The static fire method obtains an instance from EventModule, sets
 * the name on it and hands it back to EventModule to be fired.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

@AppsFlierEvent(eventName = "started_lte")
public class LTEStartedEvent extends Event {

    @AppsflierTrackingField(fieldName = "lte_name")
    private String lteName;

    public static void fire(String lteName) {
        EventModule eventModule = API.get(EventModule.class);
        LTEStartedEvent lteStarted = eventModule.obtainFreeEvent(LTEStartedEvent.class);

        lteStarted.lteName = lteName;

        eventModule.fireEvent(lteStarted);
    }
}
