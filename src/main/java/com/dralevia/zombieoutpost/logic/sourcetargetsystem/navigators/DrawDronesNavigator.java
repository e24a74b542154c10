/*
 * Once the player is in the home world, opens the drones page. This does the same as the drone
 * page navigator. No draw dialog is opened here, unlike the book and pet draw navigators. The
 * attached tutorial feature is the drone feature.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.DroneFeature;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.drones.DronesPage;

public class DrawDronesNavigator extends ANavigator {
    @Override
    public void navigate() {
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        // Shown without an isOpen check.
        PageManager.show(DronesPage.class);
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        // Same drone feature that the drone page navigator returns.
        return API.get(TutorialFeatureManager.class).getFeature(DroneFeature.class);
    }
}
