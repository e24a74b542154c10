/*
 * Holds one scavenger reward offer: three big-number amounts, a rewarded-ad cost and two
 * hard-currency costs that subclasses create in their constructors. generate rolls an optional
 * bonus gem count and then calls reEvaluateAmounts. Here reEvaluateAmounts only zeroes the
 * amounts, and subclasses override it to refill them.
 */
package com.dralevia.zombieoutpost.game.gamelogic.misc;

import com.badlogic.gdx.math.MathUtils;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.zombieoutpost.events.TimedOfferOfferedRewardEvent;
import com.dralevia.zombieoutpost.logic.GameParams;

public abstract class AScavengerReward {

	private static String HC_FIRST_SKU = "scavenger_reward_hc_cost_1";
	private static String HC_SECOND_SKU = "scavenger_reward_hc_cost_2";
	public static String RW_SKU = "scavenger_reward_rw_cost";

	/**
	 * The amount objects are created once and changed in place, so the getters hand out live
	 * objects that change on every re-evaluation.
	 */
	private BigNumber firstScAmount = BigNumber.make();
	private BigNumber secondScAmount = BigNumber.make();
	private BigNumber thirdScAmount = BigNumber.make();
	protected Cost<ICurrency> gemCost1;
	protected Cost<ICurrency> gemCost2;
	protected Cost<ICurrency> rwCost;

	public BigNumber getFirstScAmount() {
		return firstScAmount;
	}

	public BigNumber getSecondScAmount() {
		return secondScAmount;
	}

	public BigNumber getThirdScAmount() {
		return thirdScAmount;
	}

	public Cost<ICurrency> getRwCost() {
		return rwCost;
	}

	public Cost<ICurrency> getGemCost1() {
		return gemCost1;
	}

	public Cost<ICurrency> getGemCost2() {
		return gemCost2;
	}

	public static String getHC_FIRST_SKU() {
		return HC_FIRST_SKU;
	}

	public static String getHC_SECOND_SKU() {
		return HC_SECOND_SKU;
	}

	private int hcAmount;

	public int getHcAmount() {
		return hcAmount;
	}

	public void setHcAmount(int hcAmount) {
		this.hcAmount = hcAmount;
	}

	public void generate() {

		// The booster-adjusted percentage becomes a probability, so 25 gives 0.25, and about one
		// roll in four yields gems.
		float chance = API.get(BoosterManager.class).getPercentValue(GameParams.INVESTOR_GEM_CHANCE.get()) / 100f;
		boolean hasHcAmount = MathUtils.randomBoolean(chance);
		if(hasHcAmount) {
			// libGDX's integer random includes both bounds, so the bonus is 1, 2 or 3.
			hcAmount = MathUtils.random(1, 3);
			TimedOfferOfferedRewardEvent.fire(hcAmount, "scavenger");
		} else {
			hcAmount = 0;
		}

		reEvaluateAmounts();
	}

	public void generateInCooldown() {
		// Offers made during cooldown never carry gems and fire no event.
		hcAmount = 0;
		reEvaluateAmounts();
	}

	public void reEvaluateAmounts() {
		firstScAmount.setZero();
		secondScAmount.setZero();
		thirdScAmount.setZero();
	}
}
