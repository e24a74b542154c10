/*
 * Opens the spinner page from the home world, travelling home first when another world is active.
 * The attached tutorial feature is the spinner feature.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.SpinnerFeature;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.SpinnerPage;

public class SpinnerNavigator extends ANavigator {
    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);
        // At home the page opens at once; elsewhere it opens from the travel callback.
        if(navigation.getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(() -> afterNavigate());
        }
    }

    private void afterNavigate() {
        PageManager.show(SpinnerPage.class);
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(SpinnerFeature.class);
    }
}
