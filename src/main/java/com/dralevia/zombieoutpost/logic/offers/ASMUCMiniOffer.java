/*
 * Mini offer for the ASM navigation state that grants upgrade currency; it is allowed once the
 * manager with key "u1" has a level above 0. initDialogInfoData sets ucCount to 10 and shows it in
 * the dialog. executeRewardRunnable then grants that amount and, in the grant callback, flies the
 * currency from the mini offer dialog's ad claim button to the UC flyout destination.
 */
package com.dralevia.zombieoutpost.logic.offers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.OfferSystem;
import com.dralevia.zombieoutpost.logic.shop.UpgradeCurrencyPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.offers.MiniOfferDialog;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.widgets.offer.CountOfferWidget;

public class ASMUCMiniOffer extends AbstractMiniOffer{

    /**
     * Stays 0 until initDialogInfoData runs, so the dialog info must be built before the reward is
     * executed, or the grant and the flyout both use 0.
     */
    private int ucCount;

    public ASMUCMiniOffer() {
        super("rv_asm_uc", OfferSystem.getShowDuration(102, 30), OfferSystem.getCooldown(102, 15 * 60), "ui/asm/ui-asm-uc-icon-offer");
        this.track = 3;
    }

    @Override
    protected OfferDialogInfoData initDialogInfoData() {
        ucCount = 10;
        return  new OfferDialogInfoData(I18NKeys.OPEN_CHEST.getKey(), ColorLibrary.BLUE_GRAY.getColor(), I18NKeys.ASM_UC_MINI_OFFER_DESC.getKey(), "ui-asm-rw-offer-uc-dialog",
                CountOfferWidget.class, "ui/asm/ui-asm-uc", ucCount);
    }

    @Override
    public void executeRewardRunnable() {
        // The parent's reward handling runs first; the currency payload is then the only reward in
        // the grant.
        super.executeRewardRunnable();
        RewardPayload rewardPayload = new RewardPayload();

        UpgradeCurrencyPayload currencyPayload = new UpgradeCurrencyPayload();
        currencyPayload.setCount(ucCount);
        currencyPayload.setOriginType("offerSystem");

        rewardPayload.getRewards().add(currencyPayload);
        API.get(TransactionManager.class).grantReward(rewardPayload, new Runnable() {
            @Override
            public void run() {
                // The dialog is looked up when the callback runs, after the grant completes, so
                // the button comes from the dialog instance at that time. The flyout amount is the
                // same ucCount that was granted.
                MiniOfferDialog offerDialog = GameUI.getDialog(MiniOfferDialog.class);
                CostOffsetButton claimButton = offerDialog.getAdClaimButton();
                FlyOutCurrency.execute(Currency.UC.getDrawable(),
                        claimButton,
                        GameUI.getCurrencyFlyoutDestination(Currency.UC),
                        ucCount,
                        120.0f);

            }
        });
    }

    @Override
    public int getScore() {
        return super.getScore();
    }

    @Override
    public boolean canShowForNavState(Navigation.NavigationState navigationState) {
        return navigationState == Navigation.NavigationState.ASM;
    }

    @Override
    public boolean isAllowed() {
        return ASMRushController.get().getManagerSystem().getManager("u1").getLevel() > 0;
    }

}
