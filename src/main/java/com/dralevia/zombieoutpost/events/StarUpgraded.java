/*
 * Reports a star upgrade for a slot. fire() sets the main-game flag, slot id and slot level on an
 * event from the EventModule and dispatches it.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "star_upgrade")
public class StarUpgraded extends Event {

    /**
     * This field has no TrackingField annotation, unlike the slot id and level, so only those two
     * carry tracking names.
     */
    public boolean isInMainGame;

    @TrackingField(fieldName = "slot_id")
    public String slotID;

    @TrackingField(fieldName = "slot_level")
    public int slotLevel;

    public static void fire(String slotID, int slotLevel, boolean isInMainGame) {
        StarUpgraded event = API.get(EventModule.class).obtainFreeEvent(StarUpgraded.class);
        event.isInMainGame = isInMainGame;
        event.slotID = slotID;
        event.slotLevel = slotLevel;
        API.get(EventModule.class).fireEvent(event);
    }

}
