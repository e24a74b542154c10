/*
 * Opens the daily quest dialog once the player is in the home world, travelling there first if
 * needed. The attached tutorial feature is the daily tasks feature.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.DailyTasksFeature;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.DailyQuestDialog;

public class DailyTasksNavigator extends ANavigator {
    @Override
    public void navigate() {
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        // Only the dialog is shown; no page is opened under it first.
        DialogManager.show(DailyQuestDialog.class);
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        // Resolved through the tutorial feature manager on each call.
        return API.get(TutorialFeatureManager.class).getFeature(DailyTasksFeature.class);
    }
}
