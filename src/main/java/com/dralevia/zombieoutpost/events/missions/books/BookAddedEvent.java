/*
 * Announces that a book was added, carrying the book, a count and a rarity string derived in fire
 * before the event goes out through the EventModule.
 */
package com.dralevia.zombieoutpost.events.missions.books;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.books.Book;

import java.util.Locale;

public class BookAddedEvent extends Event {
    private Book item;
    private int count;
    private String rarity;

    public Book getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public String getRarity() {
        return rarity;
    }

    public static void fire(Book item, int count) {
        BookAddedEvent event = API.get(EventModule.class).obtainFreeEvent(BookAddedEvent.class);
        event.item = item;
        event.count = count;
        // Lowercases the rarity enum name with the English locale, so a constant named EPIC gives
        // "epic"; a null book or rarity gives null.
        event.rarity = (item != null && item.getRarity() != null) ? item.getRarity().name().toLowerCase(Locale.ENGLISH) : null;
        API.get(EventModule.class).fireEvent(event);
    }
}
