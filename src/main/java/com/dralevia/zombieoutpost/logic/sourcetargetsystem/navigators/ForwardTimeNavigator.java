/*
 * Sends the player to the farm and then points a finger at the farm bottom panel's time-skip
 * button, under the herbs tutorial feature. navigate runs afterNavigate directly when already on
 * the farm, otherwise as the travel callback.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.farm.ui.FarmBottomPanel;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.HerbsFeature;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;

public class ForwardTimeNavigator extends ANavigator {

    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);
        if (navigation.getState() == Navigation.NavigationState.FARM) {
            afterNavigate();
        } else {
            FarmManager.travelToFarm(true, this::afterNavigate);
        }
    }

    /**
     * The button and the highlight system are looked up now, but showFinger is posted with
     * postRunnable, so it runs on the render thread at the next frame after this call's work
     * finishes.
     */
    private void afterNavigate() {
        // After we have traveled to the farm, we need to highlight the time forward button
        FarmBottomPanel.TimeSkipButton timeSkipButton = GameUI.get().getFarmUILayout().getBottomPanel().getTimeSkipButton();
        HighlightSystem uiHighlightSystem = GameUI.getUIHighlightSystem();

        Gdx.app.postRunnable(() -> {
            uiHighlightSystem.showFinger(timeSkipButton);
        });
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(HerbsFeature.class);
    }
}
