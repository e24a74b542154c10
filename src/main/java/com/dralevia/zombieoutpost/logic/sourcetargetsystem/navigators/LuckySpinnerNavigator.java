/*
 * Takes the player home and opens the lucky spinner rush dialog, under the rush event tutorial
 * feature. navigate runs afterNavigate directly at home, or from the travel callback otherwise.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.RushEventFeature;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush.LuckySpinnerRushController;

public class LuckySpinnerNavigator extends ANavigator {

    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);
        if (navigation.getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        // With no registered lucky spinner controllers, the player ends up home with no dialog.
        // With several registered, only the first one's dialog opens.
        Array controllersByClass = API.get(GlobalRushSystem.class).getControllersByClass(LuckySpinnerRushController.class);
        if (controllersByClass.notEmpty()) {
            LuckySpinnerRushController controller = (LuckySpinnerRushController) controllersByClass.first();
            controller.openDialog();
        }
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(RushEventFeature.class);
    }
}
