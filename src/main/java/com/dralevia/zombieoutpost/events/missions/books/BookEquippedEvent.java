/*
 * Pairs an equipped book with the index of its slot. reset clears both fields after the base
 * reset, so a reused event starts with no book and slot 0.
 */
package com.dralevia.zombieoutpost.events.missions.books;

import com.dralevia.engine.events.Event;
import com.dralevia.zombieoutpost.data.books.Book;

/**
 * Has no fire helper; the sender sets the book and the slot it went into before firing.
 */
public class BookEquippedEvent extends Event {

    private Book item;
    private int slot;

    public Book getItem() {
        return item;
    }

    public void setItem(Book item) {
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
        // Slot 0 is also a valid slot index, so after reset the item being null is what marks the
        // event as empty.
        slot = 0;
    }
}
