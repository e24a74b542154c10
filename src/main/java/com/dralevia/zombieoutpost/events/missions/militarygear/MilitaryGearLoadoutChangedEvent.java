/*
 * Reports a military gear loadout change by index: fire obtains an instance from the event module,
 * stores the index and fires it.
 */
package com.dralevia.zombieoutpost.events.missions.militarygear;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class MilitaryGearLoadoutChangedEvent extends Event {
    private int index;

    public int getIndex() {
        return index;
    }

    public static void fire(int index) {
        EventModule eventModule = API.get(EventModule.class);
        MilitaryGearLoadoutChangedEvent militaryGearLoadoutChangedEvent = eventModule.obtainFreeEvent(MilitaryGearLoadoutChangedEvent.class);
        // No range check is made; any int reaches listeners unchanged.
        militaryGearLoadoutChangedEvent.index = index;
        eventModule.fireEvent(militaryGearLoadoutChangedEvent);
    }
}
