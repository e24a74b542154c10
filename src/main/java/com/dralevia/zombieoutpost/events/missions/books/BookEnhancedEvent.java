/*
 * Announces that a book was enhanced, carrying the book and a lowercase rarity computed in fire
 * before dispatch through the EventModule. A setter can swap the book later, and reset clears both
 * fields.
 */
package com.dralevia.zombieoutpost.events.missions.books;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.books.Book;

import java.util.Locale;

public class BookEnhancedEvent extends Event {
    private Book item;
    private String rarity;

    public Book getItem() {
        return item;
    }

    /**
     * Changes only the book; rarity stays as computed in fire.
     */
    public void setItem(Book item) {
        this.item = item;
    }

    public String getRarity() {
        return rarity;
    }

    public static void fire(Book item) {
        BookEnhancedEvent event = API.get(EventModule.class).obtainFreeEvent(BookEnhancedEvent.class);
        event.item = item;
        // A null book or rarity gives null; otherwise the enum name is lowercased with the English
        // locale.
        event.rarity = (item != null && item.getRarity() != null) ? item.getRarity().name().toLowerCase(Locale.ENGLISH) : null;
        API.get(EventModule.class).fireEvent(event);
    }

    /**
     * Calls the base reset first, then nulls the book and rarity.
     */
    @Override
    public void reset() {
        super.reset();
        this.item = null;
        this.rarity = null;
    }
}
