/*
 * Reports that a book was converted, passing the book, which fire stores on an EventModule
 * instance before dispatch; no rarity is derived here.
 */
package com.dralevia.zombieoutpost.events.missions.books;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.books.Book;

public class BookConvertedEvent extends Event {
    private Book item;

    public Book getItem() {
        return item;
    }

    public static void fire(Book item) {
        BookConvertedEvent event = API.get(EventModule.class).obtainFreeEvent(BookConvertedEvent.class);
        event.item = item;
        API.get(EventModule.class).fireEvent(event);
    }
}
