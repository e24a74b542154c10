/*
 * Broadcasts a power value as a long. fire() sets it through setUpdatedPower() on an event from
 * the EventModule, then fires it for listeners to read with getUpdatedPower().
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class PowerChangedEvent extends Event {

    private long updatedPower;

    public long getUpdatedPower() {
        return updatedPower;
    }

    public void setUpdatedPower(long updatedPower) {
        this.updatedPower = updatedPower;
    }


    public static void fire(long updatedPower) {

        PowerChangedEvent event = API.get(EventModule.class).obtainFreeEvent(PowerChangedEvent.class);
        event.setUpdatedPower(updatedPower);
        API.get(EventModule.class).fireEvent(event);
    }
}
