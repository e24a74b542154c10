/*
 * Reports a profit-boost rate to both the tracking pipeline and AppsFlyer under the shared name
 * profit_boost_rate. Every field is annotated for both destinations with identical parameter
 * names: rate, rate_mul and trigger. fire fills the three fields from its arguments, storing the
 * action name as trigger, and fires the event through EventModule.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@AppsFlierEvent(eventName = "profit_boost_rate")
@TrackingEvent(eventName = "profit_boost_rate")
public class BoostRateEvent extends Event {

    @TrackingField(fieldName = "rate")
    @AppsflierTrackingField(fieldName = "rate")
    private float rate;

    @TrackingField(fieldName = "rate_mul")
    @AppsflierTrackingField(fieldName = "rate_mul")
    private float rateMul;

    @TrackingField(fieldName = "trigger")
    @AppsflierTrackingField(fieldName = "trigger")
    private String trigger;

    /**
     * Event fire boost rate.
     *
     * @param rate       the boost rate.
     * @param rateMul    the rate mul.
     * @param actionName the action name which trigger the rate.
     */
    public static void fire(float rate, float rateMul, String actionName) {
        // The module is looked up once and reused for both obtaining and firing, so both steps go
        // through the same EventModule instance.
        EventModule eventModule = API.get(EventModule.class);
        BoostRateEvent event = eventModule.obtainFreeEvent(BoostRateEvent.class);
        event.rate = rate;
        event.rateMul = rateMul;
        event.trigger = actionName;
        eventModule.fireEvent(event);
    }
}
