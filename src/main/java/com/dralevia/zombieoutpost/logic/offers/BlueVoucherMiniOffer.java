/*
 * Mini offer that grants blue vouchers, credited as the FIGHT_VOUCHER mission currency, and plays
 * a fly-out from the dialog's ad claim button to the missions button. It appears only in the TRADE
 * navigation state and scores -1 until the arena tutorial feature is active.
 */
package com.dralevia.zombieoutpost.logic.offers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.OfferSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.ArenaFeature;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.offers.MiniOfferDialog;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.widgets.offer.CountOfferWidget;

public class BlueVoucherMiniOffer extends AbstractMiniOffer {

    /**
     * Set only by initDialogInfoData, so the dialog data must be built before the reward runs;
     * otherwise the default 0 is credited.
     */
    private int blueVoucherCount;

    public BlueVoucherMiniOffer() {
        super("rv_blue-voucher", OfferSystem.getShowDuration(10, 30), OfferSystem.getCooldown(10, 900), "ui" +
                "-offer-blue-voucher");
    }

    @Override
    protected OfferDialogInfoData initDialogInfoData() {
        // Fixed at 1; the same value feeds both the dialog and the reward.
        blueVoucherCount = 1;
        OfferDialogInfoData dialogInfoData = new OfferDialogInfoData(I18NKeys.BLUE_VOUCHERS.getKey(), ColorLibrary.BLUE_GRAY.getColor(),
                I18NKeys.BLUE_VOUCHER_MINI_OFFER_DESC.getKey(), "ui-offer-blue-voucher",
                CountOfferWidget.class, "ui-offer-blue-voucher", blueVoucherCount);
        return dialogInfoData;
    }

    @Override
    public void executeRewardRunnable() {
        super.executeRewardRunnable();

        MissionsCurrencyManager missionsCurrencyManager = API.get(MissionsCurrencyManager.class);
        // Runs after super has ended the offer and fired the grant event.
        missionsCurrencyManager.addCurrency(CustomCurrency.FIGHT_VOUCHER, blueVoucherCount, "rv_fight_voucher", "rv");

        // The MiniOfferDialog's ad claim button serves as the starting point of the fly-out
        // animation.
        MiniOfferDialog offerDialog = DialogManager.get(MiniOfferDialog.class);
        CostOffsetButton adClaimButton = offerDialog.getAdClaimButton();
        GameUI gameUI = GameUI.get();
        FlyOutCurrency.execute(CustomCurrency.FIGHT_VOUCHER.getDrawable(), adClaimButton, gameUI.getBaseUILayout().getBottomPanel().getMissionsButton(), blueVoucherCount, 120f);
    }

    @Override
    public int getScore() {
        TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
        // Any arena feature state other than ACTIVE blocks the offer by returning -1 before the
        // base score is consulted.
        if (tutorialFeatureManager.getFeature(ArenaFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            return -1;
        }
        return super.getScore();
    }

    @Override
    public boolean canShowForNavState(Navigation.NavigationState navigationState) {
        return navigationState == Navigation.NavigationState.TRADE;
    }

    @Override
    public boolean isAllowed() {
        Navigation navigation = API.get(Navigation.class);
        Navigation.NavigationState state = navigation.getState();
        return canShowForNavState(state);
    }
}
