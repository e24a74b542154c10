/*
 * Takes the player to the home world and opens the flagship rush dialog, optionally highlighting
 * one scheduled entry named by the target data. tryNavigate proceeds only while a flagship rush is
 * active, and canNavigate depends on the flagship events tutorial feature. navigate runs
 * afterNavigate at once when at home, or from the travel callback otherwise.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.game.URSData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.FlagshipEventsFeature;
import com.dralevia.zombieoutpost.rush.ARushModel;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushController;

public class FlagshipRushNavigator extends ANavigator<URSData.FlagshipDataInstance> {

    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);
        // At home the dialog opens within this call; elsewhere it opens from the travel callback,
        // so it only appears after arrival.
        if (navigation.getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(() -> afterNavigate());
        }
    }

    @Override
    public boolean canNavigate() {
        // With no attached feature there is nothing to wait for, so navigation is allowed.
        if (getAttachedFeature() == null) {
            return true;
        }
        final TutorialFeatureManager.FeatureState state = API.get(TutorialFeatureManager.class).getFeature(FlagshipEventsFeature.class).getState();
        // True only when the feature state is ACTIVE; any other state blocks navigation.
        return !(state != TutorialFeatureManager.FeatureState.ACTIVE);
    }

    @Override
    public void tryNavigate() {
        final FlagshipRushController singletonController = API.get(GlobalRushSystem.class).getSingletonController(FlagshipRushController.class);

        if (singletonController != null) {
            final ARushModel model = singletonController.getModel();

            // With no singleton controller, or with a model in any status other than ACTIVE, the
            // call returns without navigating and without feedback.
            if (model.getStatus() == ARushModel.Status.ACTIVE) {
                super.tryNavigate();
            }
        }

    }

    private void afterNavigate() {
        Array controllersByClass = API.get(GlobalRushSystem.class).getControllersByClass(FlagshipRushController.class);

        // The first registered flagship controller is used; with none registered, nothing opens
        // after the travel.
        if (controllersByClass.notEmpty()) {
            FlagshipRushController controller = (FlagshipRushController) controllersByClass.first();
            controller.openDialog();

            // Target data is optional: without it, or without a scheduler id, the dialog opens
            // with nothing highlighted.
            if(targetDataInstance != null && targetDataInstance.hasSchedulerId()) {
                controller.highlight(targetDataInstance.getSchedulerId());
            }
        }
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(FlagshipEventsFeature.class);
    }
}
