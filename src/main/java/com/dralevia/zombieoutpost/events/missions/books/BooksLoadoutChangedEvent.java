/*
 * Tells listeners which books loadout index changed; fire stores the index on an EventModule
 * instance and dispatches it.
 */
package com.dralevia.zombieoutpost.events.missions.books;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class BooksLoadoutChangedEvent extends Event {
    private int index;

    public int getIndex() {
        return index;
    }

    public static void fire(int index) {
        EventModule eventModule = API.get(EventModule.class);
        BooksLoadoutChangedEvent event = eventModule.obtainFreeEvent(BooksLoadoutChangedEvent.class);
        event.index = index;
        eventModule.fireEvent(event);
    }
}
