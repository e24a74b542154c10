/*
 * Announces that a tactical item was equipped into a numbered slot. fire takes a pooled event from
 * the event module, sets the item and slot, then dispatches it to listeners.
 */
package com.dralevia.zombieoutpost.events.missions.tacticals;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;

public class TacticalEquippedEvent extends Event {

    private TacticalItem item;
    private int slot;

    public TacticalItem getItem() {
        return item;
    }

    public int getSlot() {
        return slot;
    }

    public static void fire(TacticalItem tacticalItem, int slot) {
        TacticalEquippedEvent event = API.get(EventModule.class).obtainFreeEvent(TacticalEquippedEvent.class);
        event.item = tacticalItem;
        event.slot = slot;
        API.get(EventModule.class).fireEvent(event);
    }

    /**
     * Calls the base reset first, then drops the item reference and sets the slot back to 0, so
     * the instance holds no earlier equip data once reset runs.
     */
    @Override
    public void reset() {
        super.reset();

        this.item = null;
        this.slot = 0;
    }
}
