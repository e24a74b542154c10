/*
 * Announces that a slot was unlocked. fire() takes an event object from the EventModule, fills in
 * the slot id and open slot number, and hands the event back to the module to dispatch. Both
 * fields carry tracking names under the slot_unlock event.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "slot_unlock")
public class SlotUnlocked extends Event {

    @TrackingField(fieldName = "slot_id")
    String slotId;

    @TrackingField(fieldName = "open_slot_number")
    public int openSlotNumber;

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public static void fire(String slotId, int openSlotNumber) {
        SlotUnlocked e = API.get(EventModule.class).obtainFreeEvent(SlotUnlocked.class);
        e.slotId = slotId;
        e.openSlotNumber = openSlotNumber;
        API.get(EventModule.class).fireEvent(e);
    }
}
