/*
 * Records a level reached by the machine under the tracking event name farmhouse_machine_level_up;
 * fire puts the level into an obtained instance and fires it.
 */
package com.dralevia.zombieoutpost.events.missions.herbs;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "farmhouse_machine_level_up")
public class HerbChestLevelUpAnalyticsEvent extends Event {

    /**
     * Private with no getter; its annotation labels it machine_level for tracking.
     */
    @TrackingField(fieldName = "machine_level")
    private int level;


    public static void fire(int level) {
        EventModule eventModule = API.get(EventModule.class);
        HerbChestLevelUpAnalyticsEvent emitHerbEvent = eventModule.obtainFreeEvent(HerbChestLevelUpAnalyticsEvent.class);
        emitHerbEvent.level = level;
        eventModule.fireEvent(emitHerbEvent);
    }
}
