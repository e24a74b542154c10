/*
 * Reports a MilitaryGear item leaving a slot given as an int: fire fills an obtained instance and
 * fires it, and reset clears both fields.
 */
package com.dralevia.zombieoutpost.events.missions.militarygear;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;

public class MilitaryGearUnequippedEvent extends Event {

    private MilitaryGear item;
    /**
     * A plain int index here, unlike the MilitarySlot type that the equipped event carries.
     */
    private int slot;

    public MilitaryGear getItem() {
        return item;
    }

    public int getSlot() {
        return slot;
    }

    public static void fire(MilitaryGear item, int slot) {
        final MilitaryGearUnequippedEvent militaryGearUnequippedEvent =
                API.get(EventModule.class).obtainFreeEvent(MilitaryGearUnequippedEvent.class);

        // Both fields are set on every call, overwriting any earlier values.
        militaryGearUnequippedEvent.item = item;
        militaryGearUnequippedEvent.slot = slot;

        API.get(EventModule.class).fireEvent(militaryGearUnequippedEvent);

    }

    @Override
    public void reset() {
        super.reset();
        this.item = null;
        this.slot = 0;
    }
}
