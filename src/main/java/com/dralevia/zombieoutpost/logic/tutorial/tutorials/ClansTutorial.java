/*
 * Reacts once, at step 0, to the clans feature being activated. It asks UnlockSuggestionsManager
 * to suggest the clan button on the base layout's bottom panel, then sets step 1, the value
 * getCompleteStep returns; later activations are ignored.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.logic.UnlockSuggestionsManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.ClansFeature;
import com.dralevia.zombieoutpost.ui.GameUI;

public class ClansTutorial extends AbstractTutorial {
    @Override
    protected String getName() {
        return "clans_tutorial";
    }

    @Override
    protected void evaluate() {

    }

    @Override
    protected int getCompleteStep() {
        return 1;
    }

    @EventHandler
    public void onFeatureActivated(FeatureActivatedEvent event) {
        if (getStep() == 0 && event.getFeature() instanceof ClansFeature) {
            UnlockSuggestionsManager suggestionsManager = API.get(UnlockSuggestionsManager.class);
            suggestionsManager.suggest(GameUI.get().getBaseUILayout().getBottomPanel().getClanButton());
            setStep(1);
        }
    }
}
