/*
 * Reports a converted pet: fire stores it in an obtained instance and fires it, and listeners read
 * it through getItem.
 */
package com.dralevia.zombieoutpost.events.missions.pets;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.pets.data.Pet;

public class PetConvertedEvent extends Event {

    private Pet item;

    public Pet getItem () {
        return item;
    }

    public static void fire (Pet pet) {
        PetConvertedEvent petConvertedEvent = API.get(EventModule.class)
                .obtainFreeEvent(PetConvertedEvent.class);
        // The pet is stored as given; a null reaches listeners unchanged.
        petConvertedEvent.item = pet;
        API.get(EventModule.class).fireEvent(petConvertedEvent);
    }

}
