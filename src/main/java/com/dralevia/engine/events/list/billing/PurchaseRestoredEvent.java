/*
 * Pooled event: fire fills the private sku of a free instance and hands it to EventModule, and
 * listeners read it back with getSku.
 */
package com.dralevia.engine.events.list.billing;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

/**
 * Fired when billing restores a permanent purchase that the game grants by its SKU.
 */
public class PurchaseRestoredEvent extends Event {

    private String sku;

    public String getSku() {
        return sku;
    }

    public static void fire(String sku) {
        EventModule eventModule = API.get(EventModule.class);
        PurchaseRestoredEvent event = eventModule.obtainFreeEvent(PurchaseRestoredEvent.class);
        event.sku = sku;
        eventModule.fireEvent(event);
    }
}
