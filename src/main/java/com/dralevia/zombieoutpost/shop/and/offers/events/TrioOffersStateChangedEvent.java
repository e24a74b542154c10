/*
 * Signals a state change for one trio offer, identified by its id. fire gets an event from the
 * event module, sets the id and fires it.
 */
package com.dralevia.zombieoutpost.shop.and.offers.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class TrioOffersStateChangedEvent extends Event {

    private String trioOfferId;

    public String getTrioOfferId() {
        return trioOfferId;
    }

    public static void fire(String trioOfferId) {
        final EventModule em = API.get(EventModule.class);
        final TrioOffersStateChangedEvent event = em.obtainFreeEvent(TrioOffersStateChangedEvent.class);
        event.trioOfferId = trioOfferId;
        em.fireEvent(event);
    }

}
