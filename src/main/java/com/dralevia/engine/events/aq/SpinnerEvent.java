/*
 * Reports a "spinner" event, with its cost under the key "cost". fire obtains an instance from
 * EventModule, stores the cost string and fires it.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

@AppsFlierEvent(eventName = "spinner")
public class SpinnerEvent extends Event {

    @AppsflierTrackingField(fieldName = "cost")
    private String cost;

    /**
     * cost is a String, so callers format the amount themselves.
     */
    public static void fire(String cost) {
        EventModule eventModule = API.get(EventModule.class);
        SpinnerEvent spinner = eventModule.obtainFreeEvent(SpinnerEvent.class);

        spinner.cost = cost;

        eventModule.fireEvent(spinner);
    }
}
