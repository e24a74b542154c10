/*
 * Builds a scavenger reward priced at 25 or 70 hard currency or at one rewarded ad. Its three
 * offer amounts come from the scavenger manager's three trade multipliers.
 */
package com.dralevia.zombieoutpost.game.gamelogic.misc;

import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.gamelogic.ScavengerManager;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;

public class TradeScavengerReward extends AScavengerReward {

	private static final int GEM_COST_1_AMOUNT = 25;
	private static final int GEM_COST_2_AMOUNT = 70;
	/**
	 * These statics hide the base-class fields of the same names, so this class's constructor and
	 * the getters below read these copies, whose values match the base ones.
	 */
	private static String HC_FIRST_SKU = "scavenger_reward_hc_cost_1";
	private static String HC_SECOND_SKU = "scavenger_reward_hc_cost_2";
	public static String RW_SKU = "scavenger_reward_rw_cost";

	public static String getHC_FIRST_SKU() {
		return HC_FIRST_SKU;
	}

	public static String getHC_SECOND_SKU() {
		return HC_SECOND_SKU;
	}

	public TradeScavengerReward() {
		//Populate rewards internals.
		rwCost = Cost.makeRW(AdUnits.getAdUnit("SCAVENGER"));
		rwCost.setSku(RW_SKU);
		gemCost1 = Cost.make(Currency.HC, GEM_COST_1_AMOUNT);
		gemCost1.setSku(TradeScavengerReward.getHC_FIRST_SKU());
		gemCost2 = Cost.make(Currency.HC, GEM_COST_2_AMOUNT);
		gemCost2.setSku(TradeScavengerReward.getHC_SECOND_SKU());
	}

	@Override
	public void reEvaluateAmounts() {
		super.reEvaluateAmounts();

		ScavengerManager scavengerManager = API.get(GameLogic.class).getScavengerManager();
		BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
		// Runs after super has zeroed all three amounts; each amount object is passed in place
		// with the multiplier of the same tier.
		balanceFormulas.getScavengerOffer(getFirstScAmount(), scavengerManager.getTradeMul1());
		balanceFormulas.getScavengerOffer(getSecondScAmount(), scavengerManager.getTradeMul2());
		balanceFormulas.getScavengerOffer(getThirdScAmount(), scavengerManager.getTradeMul3());
	}

}
