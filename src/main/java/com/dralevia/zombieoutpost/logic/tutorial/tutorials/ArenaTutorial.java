/*
 * Grants the arena starter rewards when the arena feature unlocks. At step 0, an arena activation
 * suggests the missions button, moves the step to 1 (the complete step) and grants 5 fight
 * vouchers through the transaction manager.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.UnlockSuggestionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.ArenaFeature;
import com.dralevia.zombieoutpost.ui.GameUI;

public class ArenaTutorial extends AbstractTutorial {

	@Override
	protected String getName () {
		return "arena_tutorial";
	}

	@EventHandler
	public void onFeatureActivated(FeatureActivatedEvent event) {
		// The step 0 check means a later arena activation, once the step is 1, grants no second
		// set of vouchers.
		if(getStep() == 0) {
			if (event.getFeature() instanceof ArenaFeature ) {
				API.get(UnlockSuggestionsManager.class).suggest(GameUI.get().getBaseUILayout().getBottomPanel().getMissionsButton());
				setStep(1);
				keysGiveAway();
			}
		}
	}

	/**
	 * Builds a single-entry reward of 5 FIGHT_VOUCHER with force-add set, tagged with this
	 * tutorial's name as origin and "tutorial" as origin type.
	 */
	private void keysGiveAway() {
		CurrencyPayload currencyPayload = new CurrencyPayload();
		currencyPayload.setType(CustomCurrency.FIGHT_VOUCHER);
		currencyPayload.setCurrencyAmount(5);
		currencyPayload.setForceAdd(true);

		RewardPayload rewardPayload = new RewardPayload();
		rewardPayload.getRewards().add(currencyPayload);

		rewardPayload.setOrigin("arena_tutorial");
		rewardPayload.setOriginType("tutorial");

		API.get(TransactionManager.class).grantReward(rewardPayload, null);
	}

	@Override
	protected void evaluate() {

	}

	@Override
	protected int getCompleteStep() {
		// Matches the step set in onFeatureActivated, so this tutorial uses a single step.
		return 1;
	}
}
