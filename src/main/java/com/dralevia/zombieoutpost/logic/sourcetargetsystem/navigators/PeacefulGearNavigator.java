/*
 * Opens the trade gear page, under the trade gear tutorial feature. It travels home first unless
 * the player is already at home or in trade.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.TradeGearFeature;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.TradeGearPage;

public class PeacefulGearNavigator extends ANavigator {
    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);
        Navigation.NavigationState state = navigation.getState();

        // In HOME or TRADE the page opens at once without travel; any other state travels home and
        // opens it from the callback.
        if (!(state == Navigation.NavigationState.HOME || state == Navigation.NavigationState.TRADE)) {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        } else {
            afterNavigate();
        }
    }

    private void afterNavigate() {
        PageManager.show(TradeGearPage.class);
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(TradeGearFeature.class);
    }
}
