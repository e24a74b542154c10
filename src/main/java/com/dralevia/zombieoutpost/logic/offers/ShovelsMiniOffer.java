/*
 * Offers a reward of loot shovels on the trade screen. The shovel amount comes from mission-level
 * reward data, read each time the dialog asks for the value and again on claim. Claiming adds the
 * shovels and flies their icon from the dialog's ad-claim button to the loot button or, when the
 * looting page is closed, the fight button.
 */
package com.dralevia.zombieoutpost.logic.offers;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.MissionLevelCurrencyRewardsData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.OfferSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.offers.MiniOfferDialog;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.widgets.offer.CountOfferWidget;

public class ShovelsMiniOffer extends AbstractMiniOffer {

    public ShovelsMiniOffer() {
        // Passes the ad key "rv_shovels", a show duration and a cooldown from OfferSystem, and the
        // asset name.
        super("rv_shovels", OfferSystem.getShowDuration(2, 15), OfferSystem.getCooldown(2, 600), "ui-offer-shovels");
    }

    @Override
    protected OfferDialogInfoData initDialogInfoData() {
        int rewardAmount = GameData.get().getMissionLevelCurrencyRewardsData().getAmount(CustomCurrency.LOOT_SHOVEL, MissionLevelCurrencyRewardsData.ClaimType.OFFER_CLAIM);
        // The getOfferValue override reads the current reward amount from game data on each call,
        // rather than the amount captured at construction.
        return new OfferDialogInfoData(I18NKeys.SHOVELS_OFFER.getKey(), ColorLibrary.ROYAL_ORANGE.getColor(), I18NKeys.SHOVELS_OFFER_DESC.getKey(), "ui-offer-shovels", CountOfferWidget.class, "ui-offer-shovels", rewardAmount) {
            @Override
            public int getOfferValue() {
                return GameData.get().getMissionLevelCurrencyRewardsData().getAmount(CustomCurrency.LOOT_SHOVEL, MissionLevelCurrencyRewardsData.ClaimType.OFFER_CLAIM);
            }
        };
    }

    @Override
    public void executeRewardRunnable() {
        // Base reward handling runs before the shovels are granted.
        super.executeRewardRunnable();
        int rewardAmount = GameData.get().getMissionLevelCurrencyRewardsData().getAmount(CustomCurrency.LOOT_SHOVEL, MissionLevelCurrencyRewardsData.ClaimType.OFFER_CLAIM);
        // Grants the shovels, recorded with source "rv_shovels" and type "rv".
        API.get(MissionsCurrencyManager.class).addCurrency(CustomCurrency.LOOT_SHOVEL, rewardAmount, "rv_shovels", "rv");
        CostOffsetButton adClaimButton = DialogManager.get(MiniOfferDialog.class).getAdClaimButton();
        // The icon flies toward the loot button when the looting page is open, otherwise to the
        // main layout's fight button.
        OffsetButton button = PageManager.isOpen(LootingPage.class) ? PageManager.get(LootingPage.class).getBottomPanel().getLootButton() : GameUI.get().getBaseUILayout().getMainLayout().getFightButton();
        FlyOutCurrency.execute(CustomCurrency.LOOT_SHOVEL.getDrawable(), adClaimButton, button, 5);
    }

    @Override
    public int getScore() {
        // Below global level 3 the score is -1 instead of the base score.
        if(API.get(SaveData.class).get().globalLevel < 3) return -1;
        return super.getScore();
    }

    @Override
    public boolean canShowForNavState(Navigation.NavigationState navigationState) {
        // Only the TRADE navigation state qualifies.
        return navigationState == Navigation.NavigationState.TRADE;
    }

    @Override
    public boolean isAllowed() {
        Navigation navigation = (API.get(Navigation.class));
        // Checks the navigation state current at call time.
        return canShowForNavState(navigation.getState());
    }

}
