/*
 * Event carrying a single slot index.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ASMRenovateSlotEvent extends Event {
    private int slotIndex;

    public int getSlotIndex() {
        return slotIndex;
    }

    /**
     * slotIndex has no setter, so only fire fills it, on an instance from obtainFreeEvent.
     */
    public static void fire(int slotIndex) {
        ASMRenovateSlotEvent event = API.get(EventModule.class).obtainFreeEvent(ASMRenovateSlotEvent.class);
        event.slotIndex = slotIndex;
        API.get(EventModule.class).fireEvent(event);
    }
}
