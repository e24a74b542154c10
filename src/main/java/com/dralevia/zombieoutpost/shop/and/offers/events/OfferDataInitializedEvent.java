/*
 * Carries no data. fire gets an instance from the event module and fires it at once to signal that
 * offer data has been initialized.
 */
package com.dralevia.zombieoutpost.shop.and.offers.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class OfferDataInitializedEvent extends Event {

    public static void fire() {
        final EventModule em = API.get(EventModule.class);
        em.fireEvent(em.obtainFreeEvent(OfferDataInitializedEvent.class));
    }

}
