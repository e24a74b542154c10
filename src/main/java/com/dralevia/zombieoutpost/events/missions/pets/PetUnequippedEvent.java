/*
 * Carries an unequipped pet, set through setItem since there is no fire helper; reset drops the
 * pet reference.
 */
package com.dralevia.zombieoutpost.events.missions.pets;

import com.dralevia.engine.events.Event;
import com.dralevia.zombieoutpost.pets.data.Pet;

public class PetUnequippedEvent extends Event {

    private Pet item;

    public Pet getItem () {
        return item;
    }

    public void setItem (Pet item) {
        this.item = item;
    }

    @Override
    public void reset () {
        super.reset();
        item = null;
    }
}
