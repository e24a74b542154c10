/*
 * Opens the tactical draw dialog over the tacticals page. navigate reaches the home world, then
 * afterNavigate shows the page and the dialog in that order. The attached tutorial feature is the
 * tactical gears feature.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.TacticalGearsFeature;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.tactical.TacticalDrawDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.tacticals.TacticalsPage;

public class TacticalDrawNavigator extends ANavigator {
    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);

        if (navigation.getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(() -> afterNavigate());
        }
    }

    private void afterNavigate() {

        // The page is shown before the dialog so the dialog sits on top of the tacticals page.
        PageManager.show(TacticalsPage.class);

        DialogManager.show(TacticalDrawDialog.class);
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(TacticalGearsFeature.class);
    }
}
