/*
 * Opens the shop on the currencies tab from the home world. The SHOP_TAB constant drives both the
 * tab selection and the unlock check in canNavigate, so the two cannot drift apart.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;

public class ShovelClaimNavigator extends ShopNavigator {

    private static final ShopManager.ShopTab SHOP_TAB = ShopManager.ShopTab.CURRENCIES;

    @Override
    public void navigate() {
        if(API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(() -> afterNavigate());
        }
    }

    private void afterNavigate() {
        BaseShopPage shopPage = PageManager.get(BaseShopPage.class);
        // The tab is selected on the page instance before it is shown, so the page opens already
        // on currencies.
        shopPage.selectTab(SHOP_TAB);

        PageManager.show(shopPage);
    }

    @Override
    public boolean canNavigate() {
        return SHOP_TAB.isUnlocked();
    }
}
