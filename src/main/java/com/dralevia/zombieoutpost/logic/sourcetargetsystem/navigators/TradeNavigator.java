/*
 * Sends the player to the trade mode. When the current trade level was entered before and cannot
 * yet be completed, it travels straight into that trade. Otherwise it shows the trade roadmap
 * page, travelling home first from the other worlds. No tutorial feature is attached, so
 * getAttachedFeature returns null.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.TradeRoadmapPage;

public class TradeNavigator extends ANavigator {

    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);
        Navigation.NavigationState state = navigation.getState();

        // An entered level that cannot be completed goes straight to the trade world, and does
        // nothing if it is already there. The roadmap is never shown in this case.
        if (TradeLevelManager.hasEnteredCurrentLevelBefore() && !TradeLevelManager.canCompleteCurrentLevel()) {
            if (state != Navigation.NavigationState.TRADE) {
                GameLogic.travelToCurrentTrade(true);
            }
            return;
        }

        // From ASM or FARM the roadmap waits for travel home. From HOME or TRADE it opens in
        // place. Any other state does nothing.
        switch (state) {
            case ASM:
            case FARM:
                GameLogic.travelToHomeWorld(this::showTradeRoadmap);
                break;
            case HOME:
            case TRADE:
                showTradeRoadmap();
                break;
            default:
                break;
        }
    }

    private void showTradeRoadmap() {
        PageManager.show(TradeRoadmapPage.class);
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return null;
    }
}
