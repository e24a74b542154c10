/*
 * Builds and sends an "other_currency_source" tracking event. It follows the same obtain, fill and
 * fire order as the sink event, using the EventModule for both steps.
 */
package com.dralevia.engine.events;

import com.dralevia.engine.api.API;

@TrackingEvent(eventName = "other_currency_source")
public class OtherCurrencySourceEvent extends Event {

    /**
     * Where the sink event has an sku, this event has an origin type, and each is reported under
     * its own field name.
     */
    @TrackingField(fieldName="origin_type")
    private String originType;

    @TrackingField(fieldName="origin")
    private String origin;

    @TrackingField(fieldName="currency")
    private String currencyName;

    @TrackingField(fieldName="count")
    private int count;

    public static void fire (String originType, String origin, String currencyName, int count) {
        // All fields are assigned before fireEvent, so nothing is left over from however the
        // obtained event was set before.
        OtherCurrencySourceEvent event = API.get(EventModule.class).obtainFreeEvent(OtherCurrencySourceEvent.class);
        event.originType = originType;
        event.origin = origin;
        event.currencyName = currencyName;
        event.count = count;
        API.get(EventModule.class).fireEvent(event);
    }
}
