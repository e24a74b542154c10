/*
 * Pairs an equipped herb with the index of its slot. reset clears both fields after the base
 * reset, so a reused event starts with no herb and slot 0.
 */
package com.dralevia.zombieoutpost.events.trade.herbs;

import com.dralevia.engine.events.Event;
import com.dralevia.zombieoutpost.farm.data.Herb;

/**
 * Has no fire helper; the sender sets the herb and the slot it went into before firing.
 */
public class HerbEquippedEvent extends Event {

    private Herb item;
    private int slot;

    public Herb getItem() {
        return item;
    }

    public void setItem(Herb item) {
        this.item = item;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    @Override
    public void reset() {
        super.reset();
        item = null;
        // Slot 0 is also a valid index, so after reset the item being null is what marks the event
        // as empty.
        slot = 0;
    }
}
