/*
 * Signals that an offer changed state, identified only by its offerId; the new state itself is not
 * carried.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class OfferStateChangedEvent extends Event {

    private String offerId;

    public String getOfferId() {
        return offerId;
    }

    public static void fire(String offerId) {
        // Module looked up once and reused for both obtaining and firing.
        EventModule eventModule = API.get(EventModule.class);

        OfferStateChangedEvent changedEvent = eventModule.obtainFreeEvent(OfferStateChangedEvent.class);
        changedEvent.offerId = offerId;
        eventModule.fireEvent(changedEvent);
    }
}
