/*
 * Same adapter for pets: each getter resolves PetsManager through API on every call and hands back
 * its enhancement manager's items or previous-levels buffer.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.enhance.screen;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

public class PetsEnhanceScreenInfoProvider extends AEnhanceScreenInfoProvider<Pet> {

	@Override
	public Array<Pet> getItems() {
		return API.get(PetsManager.class).getEnhancementManager().getEnhancedItemsBuffer();
	}

	@Override
	public Array<Integer> getItemsPreviousLevels() {
		return API.get(PetsManager.class).getEnhancementManager().getPreviousLevelsBuffer();
	}

}
