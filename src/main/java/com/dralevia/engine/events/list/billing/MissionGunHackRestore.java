/*
 * Pooled event carrying one sku: fire obtains a free instance from EventModule, sets the sku and
 * fires it; with no setter, fire is the only way to fill it from outside.
 */
package com.dralevia.engine.events.list.billing;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

/**
 * Fired when billing restores a missions-gun purchase, so the game can show its offer again.
 */
public class MissionGunHackRestore extends Event {

    private String sku;

    public String getSku() {
        return sku;
    }

    public static void fire(String sku) {
        EventModule eventModule = API.get(EventModule.class);
        MissionGunHackRestore event = eventModule.obtainFreeEvent(MissionGunHackRestore.class);
        event.sku = sku;
        eventModule.fireEvent(event);
    }
}
