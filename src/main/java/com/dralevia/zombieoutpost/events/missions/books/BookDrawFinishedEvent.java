/*
 * Reports that a book draw finished, with the count copied by fire into an EventModule instance
 * before dispatch.
 */
package com.dralevia.zombieoutpost.events.missions.books;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class BookDrawFinishedEvent extends Event {
    private int count;

    public int getCount() {
        return count;
    }

    public static void fire(int count) {
        BookDrawFinishedEvent event = API.get(EventModule.class).obtainFreeEvent(BookDrawFinishedEvent.class);
        event.count = count;
        API.get(EventModule.class).fireEvent(event);
    }
}
