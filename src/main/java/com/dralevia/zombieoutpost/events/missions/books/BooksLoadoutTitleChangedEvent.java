/*
 * Tells listeners that a books loadout title changed, identified by index, which fire stores on an
 * EventModule instance before dispatching.
 */
package com.dralevia.zombieoutpost.events.missions.books;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class BooksLoadoutTitleChangedEvent extends Event {
    private int index;

    public int getIndex() {
        return index;
    }

    public static void fire(int index) {
        EventModule eventModule = API.get(EventModule.class);
        BooksLoadoutTitleChangedEvent event = eventModule.obtainFreeEvent(BooksLoadoutTitleChangedEvent.class);
        event.index = index;
        eventModule.fireEvent(event);
    }
}
