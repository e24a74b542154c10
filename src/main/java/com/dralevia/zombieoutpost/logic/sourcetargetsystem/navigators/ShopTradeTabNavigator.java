/*
 * Opens the shop on its trade tab from the home world, travelling home first when needed.
 * Navigation is offered only while that tab is unlocked.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;

public class ShopTradeTabNavigator extends ShopNavigator {

    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);
        if(navigation.getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        BaseShopPage.showAndNavigateToTab(ShopManager.ShopTab.TRADE);
    }

    @Override
    public boolean canNavigate() {
        return ShopManager.ShopTab.TRADE.isUnlocked();
    }
}
