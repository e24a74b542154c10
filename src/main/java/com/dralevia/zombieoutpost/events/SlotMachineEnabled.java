/*
 * Carries a slot id and a station index to listeners; the static fire fills both fields directly,
 * while the public constructor and setters let other code build or change an instance.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class SlotMachineEnabled extends Event{

    /**
     * Package-private, so classes in this package can read and write these fields without the
     * accessors.
     */
    String slotId;
    int stationIndex;

    public SlotMachineEnabled () {

    }

    public String getSlotId () {
        return slotId;
    }

    public void setSlotId (String slotId) {
        this.slotId = slotId;
    }

    public int getStationIndex () {
        return stationIndex;
    }

    public void setStationIndex (int stationIndex) {
        this.stationIndex = stationIndex;
    }

    public static void fire(String slotId, int stationIndex) {
        SlotMachineEnabled slotMachineEnabled = API.get(EventModule.class).obtainFreeEvent(SlotMachineEnabled.class);

        slotMachineEnabled.slotId = slotId;
        slotMachineEnabled.stationIndex = stationIndex;

        API.get(EventModule.class).fireEvent(slotMachineEnabled);
    }
}
