/*
 * Opens the shop through ShopNavigator, then fetches the ShopPage and selects its special offers
 * tab. The tab is selected only after super.navigate has run.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.ShopPage;

public class SpecialOffersNavigator extends ShopNavigator {
    @Override
    public void navigate() {
        super.navigate();
        ShopPage shopPage = GameUI.createOrGetPage(ShopPage.class);
        shopPage.selectTab(ShopManager.ShopTab.SPECIAL_OFFERS);
    }
}
