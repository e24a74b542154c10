/*
 * Opens the daily streak dialog, travelling to the home world first when the player is elsewhere,
 * so the dialog appears only after travel completes. The attached feature is the
 * DailyStreakFeature from the tutorial feature manager.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.DailyStreakFeature;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.streak.DailyStreakDialog;

public class DailyRewardNavigator extends ANavigator {

    @Override
    public void navigate() {
        if(API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            // The travel callback is the only path to the dialog when the player starts away from
            // home.
            GameLogic.travelToHomeWorld(() -> afterNavigate());
        }
    }

    private void afterNavigate() {
        DialogManager.show(DailyStreakDialog.class);
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        // Looked up on every call rather than cached.
        return API.get(TutorialFeatureManager.class).getFeature(DailyStreakFeature.class);
    }
}
