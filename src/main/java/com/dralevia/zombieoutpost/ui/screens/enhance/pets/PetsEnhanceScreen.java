/*
 * Enhancement list screen for pets, whose rows are PetsEnhanceItemContainer instances taken from
 * the shared widget pool.
 */
package com.dralevia.zombieoutpost.ui.screens.enhance.pets;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.ui.screens.enhance.AEnhanceItemContainer;
import com.dralevia.zombieoutpost.ui.screens.enhance.AEnhanceScreen;

public class PetsEnhanceScreen extends AEnhanceScreen<Pet> {


    @Override
    protected AEnhanceItemContainer<Pet, ?> obtainEnhancedItemContainer() {
        // The base setData frees these widgets back to the same pool on the next refresh.
        return Pooling.WIDGET_POOL.obtain(PetsEnhanceItemContainer.class);
    }
}
