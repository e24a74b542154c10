/*
 * Once the player is in the home world, shows the pets page and then the pet draw dialog on top of
 * it. The attached tutorial feature is the pets feature.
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
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.pets.PetDrawDialog;

public class DrawPetsNavigator extends ANavigator {
    @Override
    public void navigate() {
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        // Unlike the book draw navigator, this has no isOpen guard, so the pets page is shown even
        // if it is already open. The page comes before the dialog.
        PageManager.show(PetsPage.class);
        DialogManager.show(PetDrawDialog.class);
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        // Resolved through the tutorial feature manager on each call.
        return API.get(TutorialFeatureManager.class).getFeature(PetsFeature.class);
    }
}
