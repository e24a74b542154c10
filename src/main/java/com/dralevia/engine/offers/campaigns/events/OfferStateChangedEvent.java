/*
 * fire obtains a pooled event from the EventModule, sets the offer id and fires it; listeners that
 * need the new count must look it up themselves.
 */
package com.dralevia.engine.offers.campaigns.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

/**
 * Fired when an offer's use is recorded (a purchase). Carries only the offer id, not the new
 * count.
 */
public class OfferStateChangedEvent extends Event {

    private String offerId;

    public String getOfferId() {
        return offerId;
    }

    public static void fire(String offerId) {
        EventModule eventModule = API.get(EventModule.class);

        OfferStateChangedEvent changedEvent = eventModule.obtainFreeEvent(OfferStateChangedEvent.class);
        // The event's only field, set on every fire.
        changedEvent.offerId = offerId;
        eventModule.fireEvent(changedEvent);
    }
}
