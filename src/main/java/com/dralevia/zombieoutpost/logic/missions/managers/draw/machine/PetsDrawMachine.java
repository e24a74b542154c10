/*
 * Binds the generic draw machine to pets through PetsManager, which supplies the chest level,
 * ownership checks, per-rarity item lists and the rarity-by-level probability matrix.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.draw.machine;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

public class PetsDrawMachine extends ADrawMachine<PetItemData> {

	/**
	 * Widened to public, so code outside the machine can read the level that selects the matrix
	 * column.
	 */
	@Override
	public int getMachineLevel() {
		return PetsManager.getChestLevel();
	}

	@Override
	protected boolean isItemOwned(PetItemData itemData) {
		return PetsManager.hasItem(itemData);
	}

	@Override
	protected Array<PetItemData> getItemsForRarity(DrawRarity rarity) {
		return PetsManager.getConfig().getRarityMap().get(rarity);
	}

	@Override
	protected float[][] getRarityMatrix() {
		return PetsManager.getConfig().getProbabilityMatrix();
	}
}
