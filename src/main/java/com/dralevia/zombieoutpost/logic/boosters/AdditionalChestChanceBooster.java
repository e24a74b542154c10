/*
 * Item booster with an empty execute. It contributes no values, only AItemBooster's description,
 * title and icon.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;

public class AdditionalChestChanceBooster extends AItemBooster {
	@Override
	public void execute (BoosterManager.BoostReporter reporter, IBoosterOwner effectedBy) {
	}
}
