/*
 * Analytics event for a book machine level change: the annotations attach the tracking names, and
 * fire copies the level into an EventModule instance and dispatches it.
 */
package com.dralevia.zombieoutpost.events.missions.books;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "book_machine_level_up")
public class BookChestLevelUpAnalyticsEvent extends Event {

    /**
     * No getter exists; the level is exposed only under this tracking field name.
     */
    @TrackingField(fieldName = "machine_level")
    private int level;

    public static void fire(int level) {
        EventModule eventModule = API.get(EventModule.class);
        BookChestLevelUpAnalyticsEvent event = eventModule.obtainFreeEvent(BookChestLevelUpAnalyticsEvent.class);
        event.level = level;
        eventModule.fireEvent(event);
    }
}
