/*
 * Carries the unequipped book. reset clears it after the base reset, so a reused event never
 * points at an earlier book.
 */
package com.dralevia.zombieoutpost.events.missions.books;

import com.dralevia.engine.events.Event;
import com.dralevia.zombieoutpost.data.books.Book;

/**
 * Has no fire helper; the sender sets the book that left its slot before firing.
 */
public class BookUnequippedEvent extends Event {

    private Book item;

    public Book getItem() {
        return item;
    }

    public void setItem(Book item) {
        this.item = item;
    }

    @Override
    public void reset() {
        super.reset();
        item = null;
    }
}
