/*
 * Pairs an equipped pet with the index of its slot. reset clears both fields after the base reset,
 * so a reused event starts with no pet and slot 0.
 */
package com.dralevia.zombieoutpost.events.missions.pets;

import com.dralevia.engine.events.Event;
import com.dralevia.zombieoutpost.pets.data.Pet;

/**
 * Has no fire helper; the sender sets the pet and the slot it went into before firing.
 */
public class PetEquippedEvent extends Event {

    private Pet item;
    private int slot;

    public Pet getItem() {
        return item;
    }

    public void setItem(Pet item) {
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
