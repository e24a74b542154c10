/*
 * Shows an offer whose payload wraps a list of rewards. It only displays the first reward, and
 * only when that reward is a scalable soft-currency payload; it multiplies that payload's real
 * count by the offer's count.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.offers;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;

public class ASMOfferUndecidedItemWidget extends ASMOfferItemWidget<UndecidedItemPayload> {

	public ASMOfferUndecidedItemWidget () {
	}

	@Override
	public ASMOfferUndecidedItemWidget setReward (UndecidedItemPayload reward) {
		int rewardCount = reward.getCount();

		Array<ARewardPayload> rewards = reward.getConsumePayload().getRewards();

		// A libGDX Array's first() throws when the array is empty.
		ARewardPayload firstReward = rewards.first();

		// Any other first reward leaves the labels and icon as they were, including text left from
		// an earlier pooled use.
		if (firstReward instanceof ScalableSCPayload) {
			ScalableSCPayload scalableSCPayload = (ScalableSCPayload) firstReward;
			BigNumber awardCount = BigNumber.pool();
			scalableSCPayload.getRealCount(awardCount);
			// e.g. a real count of 1,000 in an offer of count 3 shows 3,000.
			awardCount.multiply(rewardCount);
			amountLabel.setText(awardCount.getFriendlyString());
			awardCount.free();
			rewardName.setText(scalableSCPayload.getTitle());
			rewardIcon.setDrawable(scalableSCPayload.getIcon());
		}
		return this;
	}
}
