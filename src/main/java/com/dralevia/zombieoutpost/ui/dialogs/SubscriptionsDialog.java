/*
 * Shows the player's subscription status. By default this is a "no active subscriptions" message.
 * When the subscription manager has a state for one fixed product, it is instead a card with the
 * next charge price, the next charge date and a button that opens the platform's subscription
 * page. Each show() clears the content, rebuilds the message and calls constructSubscription,
 * which swaps in the card when a state exists. The dialog registers itself with the event module
 * when constructed.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.gameauth.data.GameAccountSubscriptionState;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.billing.IAPData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.SubscriptionManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.TextButtonWithOffset;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SubscriptionsDialog extends ADialog implements EventListener {

    public static final String DIALOG_ID = "SubscriptionsDialog";
    private ILabel noSubscriptionsLabel;

    public SubscriptionsDialog() {
        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * Adds one row to the given table: the caption left-aligned, and the value right-aligned in a
     * cell that grows to take the remaining width, so values line up on the right edge.
     */
    private void addInfo(String label, String value, Table rightSide) {
        ILabel labelName = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.IRONSIDE_GRAY.getColor(), label);
        ILabel valueLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.IRONSIDE_GRAY.getColor(), value);

        labelName.setAlignment(Align.left);
        valueLabel.setAlignment(Align.right);

        rightSide.add(labelName);
        rightSide.add(valueLabel).growX();
        rightSide.row();
    }

    private void constructSubscription() {
        GameAccountSubscriptionState subscription = API.get(SubscriptionManager.class).getStateForSku("com.dralevia.zombieoutpost.bunkersociety");
        // Without a state, the empty-state message built by show() stays in place.
        if (subscription == null) return;
        // Clears the content and detaches the message label before the card is added, so the two
        // never appear together.
        content.clear();
        noSubscriptionsLabel.remove();
        content.row();
        // Expiry time in epoch milliseconds, shown to the player as the next charge time.
        long expiryTimeMillis = subscription.getExpiryTimeMillis();
        IAPData subscriptionSKU = API.get(PlatformUtils.class).Billing().getSkuData(subscription.getProductId());

        Date expiryDate = new Date(expiryTimeMillis);
        // Day, abbreviated month name and four-digit year, formatted in the JVM's default locale
        // and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        String endDate = sdf.format(expiryDate);

        Table rightSide = new Table();

        // The price string comes already formatted from the platform billing data for the
        // subscription's product ID.
        addInfo(I18NKeys.NEXT_CHARGE_PRICE.getKey(), subscriptionSKU.getPriceString(), rightSide);
        addInfo(I18NKeys.NEXT_CHARGE_TIME.getKey(), endDate, rightSide);

        Table bottomSide = new Table();
        ILabel titleLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.IRONSIDE_GRAY.getColor(), I18NKeys.MANAGE_SUBSCRIPTION.getKey());
        TextButtonWithOffset manageButton = WidgetLibrary.BLUE_TEXT_BUTTON_WITH_OFFSET(I18NKeys.MANAGE.getKey(), FontSize.SIZE_22);

        // The lambda captures this subscription state, so the button opens the page for the
        // product shown on this card.
        manageButton.setOnClick(() -> {
            API.get(PlatformUtils.class).UrlNavigator().navigateToSubscriptionsPage(subscription.getProductId());
        });

        titleLabel.setAlignment(Align.left);
        manageButton.align(Align.right);

        bottomSide.add(titleLabel);
        bottomSide.add(manageButton).width(200).growX().right();

        Table subscriptionItemTable = new Table();

        subscriptionItemTable.add(rightSide).growX().row();
        subscriptionItemTable.add(bottomSide).padTop(40).growX();

        // Side padding of 40 around a card fixed at 1000 by 400.
        content.pad(0, 40, 0, 40);
        content.add(subscriptionItemTable).size(1000, 400);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_SUBSCRIPTIONS.getKey();
    }

    @Override
    protected void constructContent(Table table) {
        table.clear();

        noSubscriptionsLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.IRONSIDE_GRAY.getColor(), I18NKeys.NO_ACTIVE_SUBSCRIPTIONS.getKey());

        table.pad(30, 40, 40, 40);
        noSubscriptionsLabel.setAlignment(Align.center);
        table.add(noSubscriptionsLabel).growX();
    }

    @Override
    public void show() {
        super.show();
        content.clear();

        noSubscriptionsLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.IRONSIDE_GRAY.getColor(), I18NKeys.NO_ACTIVE_SUBSCRIPTIONS.getKey());

        content.pad(30, 40, 40, 40);
        noSubscriptionsLabel.setAlignment(Align.center);
        content.add(noSubscriptionsLabel).growX();

        constructSubscription();
    }

    private void addButtonListeners() {

    }

    public void update() {

    }

}
