/*
 * Holds a row of reward slots, one FundRewardContainer per reward in a payload; the state setters
 * and setOnClaim pass each call on to every slot currently in the row.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds;

import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class FundRewardsRow extends WidgetsContainer<FundRewardContainer> {

	public FundRewardsRow() {
		super(Integer.MAX_VALUE, 20);
		reserveCells(false);
	}

	public void setClaimableState() {
		for (FundRewardContainer widget : getWidgets()) {
			widget.setClaimableState();
		}
	}

	public void setClaimedState() {

		for (FundRewardContainer widget : getWidgets()) {
			widget.setClaimedState();
		}
	}

	/**
	 * Like the other state setters, this acts only on the slots present when it is called.
	 */
	public void setProgressState() {
		for (FundRewardContainer widget : getWidgets()) {
			widget.setProgressState();
		}
	}

	public void setLockedState() {
		for (FundRewardContainer widget : getWidgets()) {
			widget.setLockedState();
		}
	}

	public void setReward(RewardPayload rewardPayload) {
		// New slots are appended to any already present, so calling this twice lengthens the row
		// rather than replacing it.
		for (ARewardPayload singleReward : rewardPayload.getRewards()) {
			FundRewardContainer rewardContainer = new FundRewardContainer();
			rewardContainer.setReward(singleReward);
			add(rewardContainer);
		}
	}

	public void setOnClaim(Runnable runnable) {
		// Slots added after this call get no callback.
		for (FundRewardContainer widget : widgets) {
			widget.setOnClaim(runnable);
		}
	}
}
