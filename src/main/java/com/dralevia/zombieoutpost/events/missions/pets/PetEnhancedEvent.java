/*
 * Reports an enhanced pet with its rarity as a lowercase label: fire fills an obtained instance
 * and fires it, and reset clears both fields.
 */
package com.dralevia.zombieoutpost.events.missions.pets;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.pets.data.Pet;

import java.util.Locale;

public class PetEnhancedEvent extends Event {

    private Pet item;

    private String rarity;

    public Pet getItem () {
        return item;
    }

    /**
     * Only the item has a setter; setting it this way leaves rarity unchanged.
     */
    public void setItem (Pet item) {
        this.item = item;
    }

    public String getRarity () {
        return rarity;
    }


    public static void fire(Pet upgrade) {
        PetEnhancedEvent petEnhancedEvent = API.get(EventModule.class)
                .obtainFreeEvent(PetEnhancedEvent.class);
        petEnhancedEvent.item = upgrade;
        // A null pet or null rarity yields a null label; Locale.ENGLISH keeps the lowercasing the
        // same whatever the device locale is.
        petEnhancedEvent.rarity = upgrade == null || upgrade.getRarity() == null ? null : upgrade.getRarity().name().toLowerCase(Locale.ENGLISH);

        API.get(EventModule.class).fireEvent(petEnhancedEvent);
    }

    @Override
    public void reset () {
        super.reset();
        item = null;
        rarity = null;
    }
}
