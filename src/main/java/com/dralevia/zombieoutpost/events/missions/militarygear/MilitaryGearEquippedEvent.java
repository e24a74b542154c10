/*
 * Reports equipped military gear by slot plus a power difference: fire obtains an instance, sets
 * both values through the public setters and fires it.
 */
package com.dralevia.zombieoutpost.events.missions.militarygear;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;

public class MilitaryGearEquippedEvent extends Event {

    /**
     * A long, so large power differences fit without int overflow; its sign is whatever the caller
     * computed.
     */
    private long powerDifference;
    private MilitarySlot slot;

    public long getPowerDifference () {
        return powerDifference;
    }

    public void setPowerDifference (long powerDifference) {
        this.powerDifference = powerDifference;
    }

    public MilitarySlot getSlot () {
        return slot;
    }

    public void setSlot (MilitarySlot slot) {
        this.slot = slot;
    }


    public static void fire (long powerDifference, MilitarySlot slot) {
        final MilitaryGearEquippedEvent militaryGearEquippedEvent =
                API.get(EventModule.class).obtainFreeEvent(MilitaryGearEquippedEvent.class);

        // The setters are public, so listeners can also change these values on the instance they
        // receive.
        militaryGearEquippedEvent.setPowerDifference(powerDifference);
        militaryGearEquippedEvent.setSlot(slot);

        API.get(EventModule.class).fireEvent(militaryGearEquippedEvent);

    }
}
