/*
 * Opens the drones page once the player is in the home world, travelling there first if needed.
 * The attached tutorial feature is the drone feature.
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

public class DronePageNavigator extends ANavigator {
    @Override
    public void navigate() {
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        // Shown with no check for whether the drones page is already open.
        PageManager.show(DronesPage.class);
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        // Resolved through the tutorial feature manager on each call.
        return API.get(TutorialFeatureManager.class).getFeature(DroneFeature.class);
    }
}
