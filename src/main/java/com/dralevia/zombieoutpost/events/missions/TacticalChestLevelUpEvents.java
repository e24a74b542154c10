/*
 * Sends the given chest level as a tactical_chest_level_up tracking event under the chest_level
 * field. fire looks up EventModule once and uses it both to obtain the instance and to dispatch
 * it.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "tactical_chest_level_up")
public class TacticalChestLevelUpEvents extends Event {

    @TrackingField(fieldName = "chest_level")
    private int level;

    public static void fire (int level) {
        EventModule eventModule = API.get(EventModule.class);
        TacticalChestLevelUpEvents createEvent = eventModule.obtainFreeEvent(TacticalChestLevelUpEvents.class);
        // The level is stored unchanged, unlike the plus-one shift applied in FlagEvent.
        createEvent.level = level;
        eventModule.fireEvent(createEvent);
    }
}
