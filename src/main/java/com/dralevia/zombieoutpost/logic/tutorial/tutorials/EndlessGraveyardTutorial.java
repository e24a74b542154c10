/*
 * When the endless graveyard feature activates at step 0, suggests the missions button through
 * UnlockSuggestionsManager, sets step 1, the value getCompleteStep returns, and grants 3 graveyard
 * keys. evaluate is empty, so this event handler is the only thing that moves the step.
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
import com.dralevia.zombieoutpost.logic.tutorial.features.EndlessGraveyardFeature;
import com.dralevia.zombieoutpost.ui.GameUI;

public class EndlessGraveyardTutorial extends AbstractTutorial {
    @Override
    protected String getName() {
        return "endless_graveyard_tutorial";
    }

    @Override
    protected void evaluate() {

    }

    @EventHandler
    public void onFeatureActivated(FeatureActivatedEvent event) {
        if(getStep() == 0) {
            // Other features, and any activation once the step has left 0, are ignored.
            Boolean featureUnlocked = event.getFeature() instanceof EndlessGraveyardFeature;
            if(featureUnlocked) {
                UnlockSuggestionsManager manager = API.get(UnlockSuggestionsManager.class);
                // The suggestion targets the missions button on the bottom panel of the base UI
                // layout.
                manager.suggest(GameUI.get().getBaseUILayout().getBottomPanel().getMissionsButton());

                // The step is set before the keys are granted.
                setStep(1);
                keysGiveAway();
            }
        }
    }

    private void keysGiveAway(){
        // A fixed 3 keys is added whatever the current balance, unlike the top-up in the drone
        // tutorial.
        CurrencyPayload payload = new CurrencyPayload();
        payload.setType(CustomCurrency.GRAVEYARD_KEY);
        payload.setCurrencyAmount(3);

        RewardPayload rewardPayload = new RewardPayload();
        rewardPayload.getRewards().add(payload);
        // Origin and origin type label the reward as coming from a tutorial.
        rewardPayload.setOrigin("graveyard_tutorial");
        rewardPayload.setOriginType("tutorial");

        API.get(TransactionManager.class).grantReward(rewardPayload, null);
    }

    @Override
    protected int getCompleteStep() {
        return 1;
    }
}
