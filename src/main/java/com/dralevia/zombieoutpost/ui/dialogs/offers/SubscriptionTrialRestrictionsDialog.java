/*
 * Presents a dialog explaining that a subscription's trial is restricted, with a button that
 * starts the subscription's in-app purchase. The static show stores the subscription on the dialog
 * instance held by DialogManager. The instance's show then refreshes the button from that
 * subscription's IAP cost before the dialog appears. Pressing the button passes the cost to the
 * save data's transaction with an empty completion callback. The dialog closes instead when a
 * SubscriptionPurchasedEvent for the same subscription arrives while it is shown.
 */
package com.dralevia.zombieoutpost.ui.dialogs.offers;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.game.subs.ASubscriptionData;
import com.dralevia.zombieoutpost.data.subs.SubscriptionPurchasedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;

/**
 * Shows the trial restriction message for a subscription and offers a button to purchase it
 */
public class SubscriptionTrialRestrictionsDialog extends AUniversalDialog implements EventListener {

    private ILabel infoLabel;
    private JuicyCostButton purchaseButton;

    /**
     * Subscription the dialog is currently about; null until the static show assigns one, and
     * while null the button is disabled and presses do nothing.
     */
    private Subscription subscription;

    public SubscriptionTrialRestrictionsDialog() {
        // Registered once per instance, so onSubscriptionPurchased receives purchase events for
        // the dialog's whole lifetime.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.SUBSCRIPTION_TRIAL_TITLE.getKey();
    }

    @Override
    protected void constructContent(Table contentTable) {

        infoLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.SUBSCRIPTION_TRIAL_RESTRICTED_INFO.getKey());
        infoLabel.setWrap(true);
        infoLabel.setAlignment(Align.center);

        purchaseButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_36);
        purchaseButton.setOnClick(this::onPurchasePressed);

        contentTable.pad(60, 90, 75, 90).defaults().space(45);
        contentTable.add(infoLabel).width(920);
        contentTable.row();
        contentTable.add(purchaseButton).minWidth(430).height(180);
    }


    @EventHandler
    public void onSubscriptionPurchased(SubscriptionPurchasedEvent event) {

        if (!isShown()) {
            return;
        }
        if (subscription == null) {
            return;
        }

        // Compared by reference, so only the exact Subscription instance passed to show closes the
        // dialog; a purchase of any other subscription leaves it open.
        if(event.getSubscription() == subscription) {
            hide();
        }

    }

    public static void show(Subscription subscription) {

        SubscriptionTrialRestrictionsDialog dialog = DialogManager.get(SubscriptionTrialRestrictionsDialog.class);

        // Set on the cached instance before showing, so refreshPurchaseButton in show reads this
        // subscription rather than one from an earlier call.
        dialog.subscription = subscription;

        DialogManager.show(SubscriptionTrialRestrictionsDialog.class);
    }

    @Override
    public void show() {

        // Runs before super.show so the button already carries the current cost and enabled state
        // when the dialog appears.
        refreshPurchaseButton();

        super.show();
    }

    private void onPurchasePressed() {
        Subscription subscription = this.subscription;
        if (subscription == null) {
            return;
        }

        ASubscriptionData subscriptionData = subscription.getData();
        if (subscriptionData == null) {
            return;
        }

        Cost iapCost = subscriptionData.getIapCost();
        if (iapCost == null) {
            return;
        }

        // The callback is empty; the dialog is closed by the purchase event handled above, not by
        // this call.
        API.get(ASaveData.class).performTransaction(iapCost, "subscriptions", "subscription_iap", () -> {});
    }

    private void refreshPurchaseButton() {
        Subscription subscription = this.subscription;
        if (subscription == null) {
            purchaseButton.disable();
            return;
        }

        ASubscriptionData subscriptionData = subscription.getData();
        if (subscriptionData == null || subscriptionData.getIapCost() == null) {
            purchaseButton.disable();
            return;
        }

        purchaseButton.setCost(subscriptionData.getIapCost());
        purchaseButton.enable();
        purchaseButton.updateState();
    }
}
