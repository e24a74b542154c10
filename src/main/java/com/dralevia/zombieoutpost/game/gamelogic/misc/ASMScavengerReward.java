/*
 * Builds a scavenger reward priced at 40 or 79 hard currency or at one rewarded ad. Its three
 * offer amounts are computed from the scavenger manager's three ASM skip-worth minute values.
 */
package com.dralevia.zombieoutpost.game.gamelogic.misc;

import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.gamelogic.ScavengerManager;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;

public class ASMScavengerReward extends AScavengerReward {

	private static final int GEM_COST_1_AMOUNT = 40;
	private static final int GEM_COST_2_AMOUNT = 79;

	public ASMScavengerReward() {
		//Populate rewards internals.
		rwCost = Cost.makeRW(AdUnits.getAdUnit("SCAVENGER"));
		// RW_SKU here is the inherited base-class constant.
		rwCost.setSku(RW_SKU);
		gemCost1 = Cost.make(Currency.HC, GEM_COST_1_AMOUNT);
		gemCost1.setSku(AScavengerReward.getHC_FIRST_SKU());
		gemCost2 = Cost.make(Currency.HC, GEM_COST_2_AMOUNT);
		gemCost2.setSku(AScavengerReward.getHC_SECOND_SKU());

	}

	@Override
	public void reEvaluateAmounts() {
		super.reEvaluateAmounts();

		ScavengerManager scavengerManager = API.get(GameLogic.class).getScavengerManager();
		BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);

		// Each amount object has just been zeroed by the superclass call and is passed in place
		// with the minutes value of the same tier, so the first amount pairs with minutes 1, and
		// so on.
		balanceFormulas.getASMScavengerFinalOffer(getFirstScAmount(), scavengerManager.getAsmSkipWorthMinutes1());
		balanceFormulas.getASMScavengerFinalOffer(getSecondScAmount(), scavengerManager.getAsmSkipWorthMinutes2());
		balanceFormulas.getASMScavengerFinalOffer(getThirdScAmount(), scavengerManager.getAsmSkipWorthMinutes3());
	}
}
