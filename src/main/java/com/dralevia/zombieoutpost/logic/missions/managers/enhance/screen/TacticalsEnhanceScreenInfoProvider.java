/*
 * Serves tactical items to the enhancement screen by resolving TacticalsManager through API on
 * each call and returning its enhancement manager's buffers of enhanced items and their prior
 * levels.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.enhance.screen;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;

public class TacticalsEnhanceScreenInfoProvider extends AEnhanceScreenInfoProvider<TacticalItem> {

	@Override
	public Array<TacticalItem> getItems() {
		return API.get(TacticalsManager.class).getEnhancementManager().getEnhancedItemsBuffer();
	}

	@Override
	public Array<Integer> getItemsPreviousLevels() {
		return API.get(TacticalsManager.class).getEnhancementManager().getPreviousLevelsBuffer();
	}

}
