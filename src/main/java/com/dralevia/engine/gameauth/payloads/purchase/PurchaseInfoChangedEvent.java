/*
 * Event signalling that purchase information changed. quickFire looks up the EventModule through
 * API.get and fires by class, so callers need no event instance.
 */
package com.dralevia.engine.gameauth.payloads.purchase;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class PurchaseInfoChangedEvent extends Event {

    public PurchaseInfoChangedEvent() {
    }

    public static void quickFire() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.quickFire(PurchaseInfoChangedEvent.class);
    }

}
