/*
 * Reports pets gained: fire stores the pet, the count and a lowercase rarity label in an obtained
 * instance, then fires it.
 */
package com.dralevia.zombieoutpost.events.missions.pets;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.pets.data.Pet;

import java.util.Locale;

public class PetAddedEvent extends Event {

    private Pet item;
    private int count;
    private String rarity;

    public Pet getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public String getRarity() {
        return rarity;
    }

    public static void fire(Pet item, int count) {
        PetAddedEvent petAddedEvent = API.get(EventModule.class)
                .obtainFreeEvent(PetAddedEvent.class);
        petAddedEvent.item = item;
        petAddedEvent.count = count;
        // A null pet or null rarity gives a null label; getRarity is called twice, and
        // Locale.ENGLISH keeps the lowercase name the same whatever the device locale is.
        petAddedEvent.rarity = item == null || item.getRarity() == null ? null : item.getRarity().name().toLowerCase(Locale.ENGLISH);
        API.get(EventModule.class).fireEvent(petAddedEvent);
    }


}
