/*
 * Binds the generic draw machine to tactical items: the TacticalsManager chest level picks the
 * matrix column, its ownership check gates DROP_IF_OWNS items, and its config supplies the
 * per-rarity item lists and probability matrix.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.draw.machine;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;

public class TacticalDrawMachine extends ADrawMachine<TacticalItemData> {

	@Override
	protected int getMachineLevel() {
		return TacticalsManager.getChestLevel();
	}

	@Override
	protected boolean isItemOwned(TacticalItemData itemData) {
		return TacticalsManager.hasItem(itemData);
	}

	@Override
	protected Array<TacticalItemData> getItemsForRarity(DrawRarity rarity) {
		return TacticalsManager.getConfig().getRarityMap().get(rarity);
	}

	@Override
	protected float[][] getRarityMatrix() {
		return TacticalsManager.getConfig().getProbabilityMatrix();
	}

	/**
	 * Only calls the base method, so single tactical draws behave exactly as in the base machine.
	 */
	@Override
	protected TacticalItemData drawForLevel(int level) {
		return super.drawForLevel(level);
	}
}
