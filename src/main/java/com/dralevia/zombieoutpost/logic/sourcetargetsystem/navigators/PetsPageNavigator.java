/*
 * Opens the pets page from the home world, travelling home first when another world is active. The
 * attached tutorial feature is the pets feature.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.PetsFeature;
import com.dralevia.zombieoutpost.pets.ui.pages.main.PetsPage;
import com.dralevia.zombieoutpost.ui.PageManager;

public class PetsPageNavigator extends ANavigator {
    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);
        // At home the page opens at once; elsewhere opening waits for the travel callback.
        if (navigation.getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        PageManager.show(PetsPage.class);
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(PetsFeature.class);
    }
}
