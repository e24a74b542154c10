/*
 * Builds and sends an "other_currency_sink" tracking event. fire gets an event object from the
 * EventModule through obtainFreeEvent, fills in the four annotated fields, and then passes that
 * same object to fireEvent.
 */
package com.dralevia.engine.events;

import com.dralevia.engine.api.API;

@TrackingEvent(eventName = "other_currency_sink")
public class OtherCurrencySinkEvent extends Event {

    @TrackingField(fieldName="origin")
    private String origin;

    @TrackingField(fieldName="sku")
    private String sku;

    @TrackingField(fieldName="currency")
    private String currencyName;

    @TrackingField(fieldName="count")
    private int count;

    public static void fire (String origin, String sku, String currencyName, int count) {
        // All four fields are set on every call, so the result never depends on what values the
        // obtained event came with.
        OtherCurrencySinkEvent event = API.get(EventModule.class).obtainFreeEvent(OtherCurrencySinkEvent.class);
        event.origin = origin;
        event.sku = sku;
        event.currencyName = currencyName;
        event.count = count;
        API.get(EventModule.class).fireEvent(event);
    }
}
