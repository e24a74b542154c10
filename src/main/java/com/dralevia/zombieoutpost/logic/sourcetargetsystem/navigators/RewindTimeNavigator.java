/*
 * Points the player at the farm's rewind button. navigate reaches the farm, calling
 * FarmManager.travelToFarm with afterNavigate as its callback when another world is active.
 * afterNavigate then finds the button in the farm UI bottom panel and shows a highlight finger on
 * it. The attached tutorial feature is the herbs feature.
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

public class RewindTimeNavigator extends ANavigator {
    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);

        if(navigation.getState() == Navigation.NavigationState.FARM) {
            afterNavigate();
        } else {
            FarmManager.travelToFarm(true, this::afterNavigate);
        }
    }

    private void afterNavigate() {
        FarmBottomPanel.RewindButton button = GameUI.get().getFarmUILayout().getBottomPanel().getRewindButton();
        HighlightSystem uiHighlightSystem = GameUI.getUIHighlightSystem();
        // The button is looked up now, but the finger is shown from a posted runnable on a later
        // frame, after the farm UI has settled.
        Gdx.app.postRunnable(() -> uiHighlightSystem.showFinger(button));
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(HerbsFeature.class);
    }
}
