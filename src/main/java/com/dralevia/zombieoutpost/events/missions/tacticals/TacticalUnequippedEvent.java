/*
 * Announces that a tactical item left a numbered slot. fire takes a pooled event from the event
 * module, records the item and the slot it came from, then dispatches it.
 */
package com.dralevia.zombieoutpost.events.missions.tacticals;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;

public class TacticalUnequippedEvent extends Event {

    private TacticalItem item;
    private int slot;

    public TacticalItem getItem() {
        return item;
    }

    public int getSlot() {
        return slot;
    }

    public static void fire(TacticalItem tacticalItem, int slot) {
        TacticalUnequippedEvent event = API.get(EventModule.class).obtainFreeEvent(TacticalUnequippedEvent.class);
        event.item = tacticalItem;
        event.slot = slot;
        API.get(EventModule.class).fireEvent(event);
    }

    /**
     * Runs the base reset first, then clears the item reference and sets the slot to 0, so the
     * instance keeps no earlier unequip data once reset runs.
     */
    @Override
    public void reset() {
        super.reset();

        this.item = null;
        this.slot = 0;
    }
}
