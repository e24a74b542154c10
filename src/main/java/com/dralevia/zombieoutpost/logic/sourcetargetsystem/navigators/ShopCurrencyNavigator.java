/*
 * Opens the shop and scrolls to the campaign whose id was given at construction. When the current
 * shop page already holds that item it navigates in place; otherwise it makes sure the home world
 * is active first.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;

public class ShopCurrencyNavigator extends ShopNavigator {

    /**
     * Campaign id both checked against the current shop page and passed to
     * ShopManager.showAndNavigateToCampaign.
     */
    private final String targetCampaignId;

    public ShopCurrencyNavigator(String targetCampaignId) {
        this.targetCampaignId = targetCampaignId;
    }

    @Override
    public void navigate() {
        // A match on the current page skips the world check, so no travel happens.
        if (ShopManager.hasItemInCurrentShopPage(targetCampaignId)) {
            afterNavigate();
        } else {
            Navigation navigation = API.get(Navigation.class);
            if(navigation.getState() == Navigation.NavigationState.HOME) {
                afterNavigate();
            } else {
                GameLogic.travelToHomeWorld(() -> afterNavigate());
            }
        }
    }

    private void afterNavigate() {
        ShopManager.showAndNavigateToCampaign(targetCampaignId);
    }
}
