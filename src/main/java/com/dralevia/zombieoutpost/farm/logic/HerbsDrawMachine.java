/*
 * Supplies the generic draw machine with farm data: the farmhouse level selects the row of the
 * config's probability matrix, candidates for each rarity come from the config's rarity map, and
 * ownership is checked by herb name in the farm save data.
 */
package com.dralevia.zombieoutpost.farm.logic;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.logic.missions.managers.draw.machine.ADrawMachine;

/**
 * Picks harvested herbs at the farmhouse level. DROP_IF_OWNS herbs drop only once owned.
 */
public class HerbsDrawMachine extends ADrawMachine<HerbItemData> {

    @Override
    protected int getMachineLevel() {
        return FarmManager.getFarmhouseLevel();
    }

    @Override
    protected boolean isItemOwned(HerbItemData itemData) {
        return FarmManager.getSaveData().hasItem(itemData.getName());
    }

    @Override
    protected Array<HerbItemData> getItemsForRarity(DrawRarity rarity) {
        return FarmManager.getConfig().getRarityMap().get(rarity);
    }

    @Override
    protected float[][] getRarityMatrix() {
        return FarmManager.getConfig().getProbabilityMatrix();
    }
}
