/*
 * Moves the player to the farm when a navigation target points there, and ties this navigator to
 * the herbs tutorial feature.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.HerbsFeature;

public class FarmNavigator extends ANavigator {

    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);
        // Already on the farm, so no second travel is started.
        if (navigation.getState() == Navigation.NavigationState.FARM) {
            return;
        }

        // The empty callback means nothing else happens once the farm is reached, because the
        // travel itself is the whole job.
        FarmManager.travelToFarm(true, () -> {});
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(HerbsFeature.class);
    }
}
