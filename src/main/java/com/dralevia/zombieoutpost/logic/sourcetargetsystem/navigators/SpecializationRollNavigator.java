/*
 * Takes the player to specialization rolling. navigate reaches the home world, then afterNavigate
 * opens the looting page and shows one of two dialogs on top of it. The dialog shown depends on
 * whether a specialization has already been chosen. The attached tutorial feature is the
 * specializations feature.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.SpecializationsFeature;
import com.dralevia.zombieoutpost.specialization.logic.SpecializationManager;
import com.dralevia.zombieoutpost.specialization.ui.dialogs.ChooseSpecializationDialog;
import com.dralevia.zombieoutpost.specialization.ui.dialogs.SpecializationDialog;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class SpecializationRollNavigator extends ANavigator {

    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);

        if(navigation.getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        // The looting page is shown first so the dialog opens over it instead of over whatever
        // page was showing before.
        PageManager.show(LootingPage.class);

        // With a specialization already chosen, the specialization dialog opens; without one, the
        // choose specialization dialog opens.
        if(SpecializationManager.hasChosenSpecialization()) {
            DialogManager.show(SpecializationDialog.class);
        } else {
            DialogManager.show(ChooseSpecializationDialog.class);
        }
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(SpecializationsFeature.class);
    }
}
