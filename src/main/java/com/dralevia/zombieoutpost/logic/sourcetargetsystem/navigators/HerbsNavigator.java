/*
 * Sends the player to the farm and then points a finger at the farm bottom panel's inventory
 * button, under the herbs tutorial feature. When the player is already on the farm, the finger
 * appears without any travel.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.HerbsFeature;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;

public class HerbsNavigator extends ANavigator {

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
     * The button and the highlight system are resolved immediately, while showFinger is deferred
     * with postRunnable to the next frame, after the travel and this call have finished.
     */
    private void afterNavigate() {
        // After we have traveled to the farm, we need to highlight the inventory button
        BottomPanelButton inventoryButton = GameUI.get().getFarmUILayout().getBottomPanel().getInventoryButton();
        HighlightSystem uiHighlightSystem = GameUI.getUIHighlightSystem();

        Gdx.app.postRunnable(() -> {
            uiHighlightSystem.showFinger(inventoryButton);
        });
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(HerbsFeature.class);
    }
}
