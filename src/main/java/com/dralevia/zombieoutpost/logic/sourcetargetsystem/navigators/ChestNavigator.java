/*
 * Shows the chest page once the player is in the home world, travelling there first if needed. The
 * attached tutorial feature is the chests feature.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.ChestsFeature;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.ChestPage;

public class ChestNavigator extends ANavigator {
    @Override
    public void navigate() {
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            // This lambda does the same as the method reference used in the other navigators.
            GameLogic.travelToHomeWorld(() -> afterNavigate());
        }
    }

    private void afterNavigate() {
        // Shown with no check for whether the chest page is already open.
        PageManager.show(ChestPage.class);
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        // Resolved through the tutorial feature manager each time it is asked for.
        return API.get(TutorialFeatureManager.class).getFeature(ChestsFeature.class);
    }
}
