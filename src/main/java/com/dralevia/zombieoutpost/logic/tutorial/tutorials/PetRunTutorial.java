/*
 * Reacts to the pet-run feature becoming active while at step 0. It suggests the missions button
 * in the bottom panel, moves to step 1 (which is also the completion step) and grants 3 barn keys
 * through the transaction manager. Because of the step-0 guard, any later activation event does
 * nothing.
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
import com.dralevia.zombieoutpost.logic.tutorial.features.PetRunFeature;
import com.dralevia.zombieoutpost.ui.GameUI;

public class PetRunTutorial extends AbstractTutorial {

    @Override
    protected String getName() {
        return "pet_run_tutorial";
    }

    @Override
    protected void evaluate() {

    }

    @EventHandler
    public void onFeatureActivated(FeatureActivatedEvent event) {
        if (getStep() != 0) return;
        if (event.getFeature() instanceof PetRunFeature) {

            UnlockSuggestionsManager unlockSuggestionsManager = API.get(UnlockSuggestionsManager.class);
            unlockSuggestionsManager.suggest(GameUI.get().getBaseUILayout().getBottomPanel().getMissionsButton());
            setStep(1);

            keysGiveAway();
        }
    }

    /**
     * Builds a reward holding one currency entry of 3 barn keys, tags it with this tutorial's name
     * as origin and "tutorial" as origin type, and grants it with a null second argument.
     */
    private void keysGiveAway() {
        CurrencyPayload currencyPayload = new CurrencyPayload();
        currencyPayload.setType(CustomCurrency.BARN_KEY);
        currencyPayload.setCurrencyAmount(3);

        RewardPayload rewardPayload = new RewardPayload();
        rewardPayload.getRewards().add(currencyPayload);
        rewardPayload.setOrigin("pet_run_tutorial");
        rewardPayload.setOriginType("tutorial");

        TransactionManager transactionManager = API.get(TransactionManager.class);
        transactionManager.grantReward(rewardPayload, null);
    }

    @Override
    protected int getCompleteStep() {
        return 1;
    }
}
