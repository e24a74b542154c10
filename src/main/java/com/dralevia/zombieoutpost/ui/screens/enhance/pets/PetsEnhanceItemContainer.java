/*
 * Enhancement row widget for pets: it wraps a PetContainer and registers a pool factory for itself
 * when the class initializes.
 */
package com.dralevia.zombieoutpost.ui.screens.enhance.pets;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.ui.widgets.PetContainer;
import com.dralevia.zombieoutpost.ui.screens.enhance.AEnhanceItemContainer;

public class PetsEnhanceItemContainer extends AEnhanceItemContainer<Pet, PetContainer> {
    static {
        Pooling.WIDGET_POOL.addPool(PetsEnhanceItemContainer::new, PetsEnhanceItemContainer.class);
    }

    @Override
    protected PetContainer makeContainer() {
        return new PetContainer();
    }
}
