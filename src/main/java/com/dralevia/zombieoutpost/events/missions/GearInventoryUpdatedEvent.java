/*
 * Tells listeners about gear in a PeacefulGearSlot. fire() records the slot and a modified flag on
 * an event from the EventModule, then fires it.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;

public class GearInventoryUpdatedEvent extends Event {

    private PeacefulGearSlot slot;
    private boolean inventoryModified;

    public PeacefulGearSlot getSlot() {
        return slot;
    }

    public boolean isInventoryModified() {
        return inventoryModified;
    }

    public static void fire(PeacefulGearSlot slot, boolean inventoryModified) {
        final EventModule eventModule = API.get(EventModule.class);
        final GearInventoryUpdatedEvent event = eventModule.obtainFreeEvent(GearInventoryUpdatedEvent.class);
        event.slot = slot;
        // Both values are assigned before fireEvent, so listeners read this call's slot and flag
        // through getSlot() and isInventoryModified().
        event.inventoryModified = inventoryModified;
        eventModule.fireEvent(event);
    }
}
