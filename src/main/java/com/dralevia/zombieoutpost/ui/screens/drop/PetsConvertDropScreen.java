/*
 * Shows converted pet rewards through the grouped convert screen. It supplies pet widgets, pet
 * rarity styles, the pets drop-rate provider and each widget's scale provider.
 */
package com.dralevia.zombieoutpost.ui.screens.drop;

import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.pets.ui.widgets.PetContainer;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class PetsConvertDropScreen extends AGroupedConvertDropScreen<PetItemData, PetContainer> {

    @Override
    protected PetContainer initItemContainer(PetItemData item) {
        PetContainer itemContainer = new PetContainer();
        itemContainer.setGameData(item);
        // Each widget's count is taken from the parent's getRewardCount for that pet.
        itemContainer.setCount(getRewardCount(item));
        return itemContainer;
    }

    @Override
    protected RarityStyle getRarityStyle(PetItemData item) {
        // A null item, or an item with no rarity, yields a null style.
        return item == null || item.getRarity() == null ? null : item.getRarity().getStyle();
    }

    @Override
    protected DropRateInfoProvider getDropRateInfoProvider() {
        return PetsManager.getDropRateInfoProvider();
    }

    @Override
    protected ScaleProvider getScaleProvider(PetContainer container) {
        return container == null ? null : container.getScaleProvider();
    }
}
