/*
 * Announces an unequipped mission item; fire obtains an event from the EventModule, stores the
 * MEquipItem directly into the field and fires it.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;

public class MissionItemUneqippedEvent extends Event {

    /**
     * Has no setter, so fire is the only way in this class to fill it.
     */
    private MEquipItem item;

    public MEquipItem getItem() {
        return item;
    }

    public static void fire(MEquipItem item) {
        MissionItemUneqippedEvent event = API.get(EventModule.class).obtainFreeEvent(MissionItemUneqippedEvent.class);
        event.item = item;
        API.get(EventModule.class).fireEvent(event);
    }
}
