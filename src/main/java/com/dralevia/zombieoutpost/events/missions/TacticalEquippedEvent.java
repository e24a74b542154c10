/*
 * Event payload carrying a tactical item and the slot it went into, filled through the setters
 * before the event is fired.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.events.Event;
import com.dralevia.zombieoutpost.logic.missions.MTacticalItem;

public class TacticalEquippedEvent extends Event {

    private MTacticalItem item;
    private int slot;

    public MTacticalItem getItem() {
        return item;
    }

    public int getSlot() {
        return slot;
    }

    /**
     * Reset clears the item only, so a sender must call setSlot on every use to avoid carrying
     * over the previous slot.
     */
    @Override
    public void reset() {
        super.reset();

        this.item = null;
    }

    public void setItem(MTacticalItem item) {
        this.item = item;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }
}
