/*
 * Passes a pet UUID string to listeners through the event module; the single static fire call
 * fills the id and then dispatches the event.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class PetUpgradedEvent extends Event {

    private String petUUID;

    public String getPetUUID() {
        return petUUID;
    }


    public static void fire(String petUUID) {
        PetUpgradedEvent petUpgradedEvent = API.get(EventModule.class).obtainFreeEvent(PetUpgradedEvent.class);
        petUpgradedEvent.petUUID = petUUID;
        API.get(EventModule.class).fireEvent(petUpgradedEvent);
    }
}
