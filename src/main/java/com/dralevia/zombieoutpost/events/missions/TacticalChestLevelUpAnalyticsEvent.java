/*
 * Analytics event for a tactical machine level change: the class and field annotations attach the
 * tracking names, and fire copies the level into an instance from the EventModule before
 * dispatching it.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "tactical_machine_level_up")
public class TacticalChestLevelUpAnalyticsEvent extends Event {

    /**
     * The level is exposed only under this tracking field name; the class has no getter for it.
     */
    @TrackingField(fieldName = "machine_level")
    private int level;

    public static void fire(int level) {
        EventModule eventModule = API.get(EventModule.class);
        TacticalChestLevelUpAnalyticsEvent event = eventModule.obtainFreeEvent(TacticalChestLevelUpAnalyticsEvent.class);
        event.level = level;
        eventModule.fireEvent(event);
    }
}
