/*
 * Raises one named item's order-probability weight in proportion to how many other slots the
 * current level has. The item name, set through setParam or setItemName, must be present before
 * execute reports the weight.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.GameParams;

public class AdvertiseItemBooster extends AbilityBooster {

	private String itemName;

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	@Override
	public void execute(BoosterManager.BoostReporter aggregatorResource, IBoosterOwner boosterOwner) {
		// With 5 slots this is 4 * W * 80 / 20 = 16 * W, where W is the default weight; one slot
		// adds 0, and multiplying before dividing avoids early integer truncation.
		int weightToAdd = (GameData.get().getLevelData().getSlots().size - 1) * BalanceFormulas.DEFAULT_ORDER_PROBABILITY_WEIGHT * 80 / 20; // default weight of the other slots, scaled by 80/20
		aggregatorResource.addValue(GameParams.ORDER_PROBABILITY_WEIGHT.get(itemName), weightToAdd);
	}

	@Override
	public void setParam(String param) {
		itemName = param;
	}
}
