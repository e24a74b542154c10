/*
 * Mini offer that adds HC to the save data on claim, using a count taken from remote config when
 * the dialog data is built, and plays an HC fly-out from the dialog's ad claim button toward the
 * HC flyout destination. It is shown only in the TRADE navigation state.
 */
package com.dralevia.zombieoutpost.logic.offers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.OfferSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.offers.MiniOfferDialog;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.widgets.offer.CountOfferWidget;

public class GemsMiniOffer extends AbstractMiniOffer {

    /**
     * Read from remote config in initDialogInfoData and reused for both the dialog and the
     * credited amount; it stays 0 until that runs.
     */
    private int offerGemCount;

    public GemsMiniOffer() {
        super("rv_gems", OfferSystem.getShowDuration(1, 15), OfferSystem.getCooldown(1, 200), "ui-offer-gems");
    }

    @Override
    protected OfferDialogInfoData initDialogInfoData() {
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        offerGemCount = platformUtils.Firebase().getRCInt("mini_rw_gem_count");
        OfferDialogInfoData dialogInfoData = new OfferDialogInfoData(I18NKeys.GEMS_OFFER.getKey(), ColorLibrary.BLUE_GRAY.getColor(),
                I18NKeys.GEMS_OFFER_DESC.getKey(), "ui-offer-gems",
                CountOfferWidget.class, "ui-offer-gems", offerGemCount);
        return dialogInfoData;
    }

    @Override
    public void executeRewardRunnable() {
        super.executeRewardRunnable();

        SaveData saveData = API.get(SaveData.class);
        // Runs after super has ended the offer, so the HC is added once the grant event has fired.
        saveData.addHC("offerSystem", "rv", offerGemCount);

        MiniOfferDialog offerDialog = DialogManager.get(MiniOfferDialog.class);
        CostOffsetButton adClaimButton = offerDialog.getAdClaimButton();
        // The fly-out is passed a fixed 10 rather than offerGemCount.
        FlyOutCurrency.execute(Currency.HC, adClaimButton, GameUI.getCurrencyFlyoutDestination(Currency.HC), 10);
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
