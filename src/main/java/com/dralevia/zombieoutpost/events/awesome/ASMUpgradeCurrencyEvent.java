/*
 * Reports a movement of upgrade currency as a "lte_uc" tracking event. fireSink and fireSource set
 * the transaction type to "sink" or "source" and pass the rest to fire, which sets all four fields
 * and fires the event.
 */
package com.dralevia.zombieoutpost.events.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "lte_uc")
public class ASMUpgradeCurrencyEvent extends Event {

    @TrackingField(fieldName = "trans_type")
    protected String transType;

    @TrackingField(fieldName = "origin_type")
    protected String originType;

    @TrackingField(fieldName = "origin")
    protected String origin;

    @TrackingField(fieldName = "value")
    protected int amount;

    public static void fireSink(String origin, String originType, int amount) {
        fire("sink", origin, originType, amount);
    }

    public static void fireSource(String origin, String originType, int amount) {
        fire("source", origin, originType, amount);
    }

    /**
     * Can also be called directly with any transType string, which is sent as given, so values
     * other than "sink" and "source" can reach tracking.
     */
    public static void fire(String transType, String origin, String originType, int amount) {
        ASMUpgradeCurrencyEvent event = API.get(EventModule.class).obtainFreeEvent(ASMUpgradeCurrencyEvent.class);
        event.transType = transType;
        event.origin = origin;
        event.originType = originType;
        event.amount = amount;
        API.get(EventModule.class).fireEvent(event);
    }
}
