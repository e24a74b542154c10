/*
 * Shows an upgrade-currency offer: it reads the player's current upgrade currency from the rush
 * save state and shows it next to the balance after claiming, both abbreviated, plus the amount,
 * title and icon of the payload.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.offers;

import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.shop.UpgradeCurrencyPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;

public class ASMOfferUpgradeCurrencyWidget extends ASMOfferItemWidget<UpgradeCurrencyPayload> {

	public ASMOfferUpgradeCurrencyWidget () {
		super();
	}

	@Override
	public ASMOfferUpgradeCurrencyWidget setReward (UpgradeCurrencyPayload reward) {
		int rewardRealCount = reward.getRealCount();
		int currentUC = ASMRushController.get().getSaveState().getState().getUpgradeCurrency();
		// e.g. a balance of 1500 and a reward of 500 fill the row with the abbreviations of 1500
		// and 2000.
		improveRow.set(MiscUtils.numberToAbbreviation(currentUC).toString(), MiscUtils.numberToAbbreviation(currentUC + rewardRealCount).toString());
		setAmount(rewardRealCount);
		rewardName.setText(reward.getTitle());
		rewardIcon.setDrawable(reward.getIcon());
		return this;
	}
}
