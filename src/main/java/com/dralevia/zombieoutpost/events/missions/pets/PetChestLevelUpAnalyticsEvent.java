/*
 * Records a machine level under the tracking event name pet_machine_level_up; fire puts the level
 * into an obtained instance and fires it.
 */
package com.dralevia.zombieoutpost.events.missions.pets;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "pet_machine_level_up")
public class PetChestLevelUpAnalyticsEvent extends Event {

    /**
     * No getter; annotated as machine_level, as in the farmhouse machine event.
     */
    @TrackingField(fieldName = "machine_level")
    private int level;


    public static void fire(int level) {
        EventModule eventModule = API.get(EventModule.class);
        PetChestLevelUpAnalyticsEvent emitPetEvent = eventModule.obtainFreeEvent(PetChestLevelUpAnalyticsEvent.class);
        emitPetEvent.level = level;
        eventModule.fireEvent(emitPetEvent);
    }
}
