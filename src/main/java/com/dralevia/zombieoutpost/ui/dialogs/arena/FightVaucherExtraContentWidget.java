/*
 * Offers one fight voucher for a rewarded ad: a header shows the watches left out of a
 * remote-config limit, and a lower row shows the voucher, "x1" and a cost button. The click runs a
 * save-data transaction with the cost taken from the purchase-fight-vouchers notification
 * provider. When an ad-granted event with the matching placement arrives, the header and the
 * button's notification are refreshed and one voucher is granted. The widget registers itself for
 * events in its constructor.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.RwNotificationSnoozeManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.PurchaseFightVouchersNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ExtraContentWidget;

public class FightVaucherExtraContentWidget extends ExtraContentWidget implements EventListener {

    /**
     * Key of the cost save state whose used count is taken from the limit to get the header
     * number.
     */
    public static final String RESET_ID = "blue_voucher_rw_cooldown";
    /**
     * Compared with the placement of each AdRewardGrantedEvent; other placements are ignored.
     */
    private static final String SKU = "blue_voucher_purchase_sku";

    private ILabel topLabel;
    /**
     * Read once from remote config in the constructor, so later config changes don't reach this
     * instance.
     */
    private int maxRewardedWatch;

    /**
     * Built once in setupCostButton and reused for every grant: one fight voucher, force-added,
     * with the button as its source.
     */
    private CurrencyPayload rewardPayload;

    private Cost<ICurrency> cost;
    private CostOffsetButton adClaimButton;

    public Cost<ICurrency> getCost() {
        return cost;
    }

    public FightVaucherExtraContentWidget() {
        super();

        PlatformUtils platformUtils = API.get(PlatformUtils.class);

        maxRewardedWatch = platformUtils.Firebase().getRCInt("blue_voucher_rewarded_watch_limit");

        (API.get(EventModule.class)).registerEventListener(this);

        // Border overlay that fills the widget and spreads 3 units past each edge. Touch is
        // disabled so taps reach the button, and it is added last so it is drawn on top.
        Image border = new Image(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#c2b8b0")));
        Table borderTable = new Table();
        borderTable.setFillParent(true);
        borderTable.add(border).grow();
        borderTable.pad(-3f);
        borderTable.setTouchable(Touchable.disabled);

        Table upperPart = constructUpperPart();
        Table lowerPart = constructLowerPart();

        add(upperPart).growX().height(90);
        row();
        add(lowerPart).grow();

        addActor(borderTable);

        // Must run after constructUpperPart, which creates topLabel.
        updateUsageLabel();
    }

    private Table constructUpperPart() {
        topLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.ARENA_TICKETS_X_N.getKey());

        Table upperPart = new Table();
        upperPart.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#c2b8b0")));
        upperPart.add(topLabel);

        return upperPart;
    }

    public void applyData() {
        updateUsageLabel();

        updateClaimButtonNotification();
    }

    private void updateUsageLabel() {
        SaveData saveData = API.get(SaveData.class);

        int used = saveData.get().getCostSaveStates().getCostSaveState(RESET_ID).getUsedCount();
        // With a limit of 5 and 2 used, the label template gets 3 and 5.
        topLabel.format(maxRewardedWatch - used, maxRewardedWatch);
    }

    private Table constructLowerPart() {
        Table lowerPart = new Table();
        lowerPart.pad(30, 80, 30, 50);
        lowerPart.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#f4e7de")));

        CustomCurrency fightVoucher = CustomCurrency.FIGHT_VOUCHER;
        PurchaseFightVouchersDialog.BlankCurrencyWidget blankCurrencyWidget = new PurchaseFightVouchersDialog.BlankCurrencyWidget(fightVoucher);

        blankCurrencyWidget.getCurrencyIconCell().size(120f);

        ILabel multiLabel = Labels.make(GameFont.STROKED_40, Color.valueOf("#f4e7de"), "x1");

        // Besides building the button, this sets the rewardPayload, cost and adClaimButton fields.
        CostOffsetButton claimButton = setupCostButton();

        lowerPart.add(blankCurrencyWidget).size(160f);
        lowerPart.add(multiLabel).spaceLeft(20f).padBottom(10);
        lowerPart.add(claimButton).size(428, 179).spaceLeft(100);
        return lowerPart;
    }

    private CostOffsetButton setupCostButton() {
        final CostOffsetButton claimButton = new CostOffsetButton(OffsetButton.Style.YELLOW_35_20, GameFont.BOLD_32);
        claimButton.setEnabledLabelColor(Color.valueOf("#bb7707"));

        rewardPayload = new CurrencyPayload();
        rewardPayload.setType(CustomCurrency.FIGHT_VOUCHER);
        rewardPayload.setCurrencyAmount(1);
        rewardPayload.setForceAdd(true);
        rewardPayload.setSourceActor(claimButton);
        rewardPayload.setOrigin("arena");
        rewardPayload.setOriginType("rv");

        PurchaseFightVouchersNotificationProvider notification = NotificationsManager.getNotification(PurchaseFightVouchersNotificationProvider.class);
        // The same Cost the provider returns from getSharedCost; the button shows it and the click
        // handler spends it.
        cost = notification.getSharedCost();

        claimButton.setCost(cost);

        adClaimButton = claimButton;

        RwNotificationSnoozeManager.registerButton(PurchaseFightVouchersNotificationProvider.class, claimButton);

        claimButton.setOnClick(() -> {
            // The handler only runs the transaction; the voucher itself is granted later, in
            // onAdTokenGranted.
            API.get(SaveData.class).performSafeTransaction(cost, "blue_voucher_ad_watch", "arena");
        });
        return claimButton;
    }

    private void updateClaimButtonNotification() {
        // Guards against calls made before setupCostButton has assigned the button.
        if (adClaimButton == null) return;

        PurchaseFightVouchersNotificationProvider notification = NotificationsManager.getNotification(PurchaseFightVouchersNotificationProvider.class);
        if (notification == null) {
            adClaimButton.hideNotification();
            return;
        }

        // Refreshes the count before reading it, so the badge matches the current state and not an
        // old count.
        notification.updateNotificationCount();

        if (notification.getNotificationCount() > 0) {
            adClaimButton.setNotificationPriority(notification.getPriority());
            adClaimButton.showNotification();
        } else {
            adClaimButton.hideNotification();
        }
    }

    @EventHandler
    public void onAdTokenGranted(AdRewardGrantedEvent event) {
        if (event.getPlacement().equals(SKU)) {
            // The label and badge are refreshed before the voucher is granted.
            applyData();

            rewardPayload.silentGrant();
            rewardPayload.grantReward(() -> {});
        }
    }
}
