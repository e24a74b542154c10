/*
 * Opens the shop through ShopManager.navigateToShopEasy, targeting the entry keyed rareChest.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.zombieoutpost.logic.shop.ShopManager;

public class ShopChestsNavigator extends ShopNavigator {
    @Override
    public void navigate() {
        ShopManager.navigateToShopEasy("rareChest");
    }
}
