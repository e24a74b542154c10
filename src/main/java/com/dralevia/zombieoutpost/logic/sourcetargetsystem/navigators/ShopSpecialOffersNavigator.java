/*
 * Opens the shop on the special offers tab, travelling home first when needed; navigation is
 * allowed only while that tab is unlocked.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;

public class ShopSpecialOffersNavigator extends ShopNavigator {

    @Override
    public void navigate() {
        if(API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(() -> afterNavigate());
        }
    }

    private void afterNavigate() {
        BaseShopPage.showAndNavigateToTab(ShopManager.ShopTab.SPECIAL_OFFERS);
    }

    @Override
    public boolean canNavigate() {
        // Checks the same tab that afterNavigate opens.
        return ShopManager.ShopTab.SPECIAL_OFFERS.isUnlocked();
    }
}
