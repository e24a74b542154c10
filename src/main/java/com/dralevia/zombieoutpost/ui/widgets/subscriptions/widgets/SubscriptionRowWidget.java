/*
 * Renders one pressable subscription entry: the style icon, the wrapped title, the store price and
 * an info button. Tapping the row or the info button opens SubscriptionCardDialog for the same
 * subscription. The widget registers itself with the EventModule, so each billing SKU details
 * event makes it reread the price from SubscriptionSystem. Until that price data exists, the price
 * label can stay empty.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.billing.BillingSKUDetailsFetchedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.billing.IAPData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.offers.SubscriptionCardDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.SubscriptionStyle;

public class SubscriptionRowWidget extends BorderedTable implements EventListener {

    private final ILabel priceLabel;
    private final Subscription subscription;

    public SubscriptionRowWidget(Subscription subscription) {
        this.subscription = subscription;
        // Registering with the EventModule is what lets onBillingSKUDetailsFetchedEvent run later
        // for this instance.
        API.get(EventModule.class).registerEventListener(this);

        this.setPressedScale(0.98f);

        padTop(8).padLeft(35).padRight(35);

        SubscriptionStyle style = subscription.getStyle();

        setBackground(Squircle.SQUIRCLE_40.getDrawable(style.getFeatureColor()));
        setBorderDrawable(Squircle.SQUIRCLE_40_BORDER.getDrawable(style.getBorderColor()));

        Image image = new Image(style.getMainIconDrawable(), Scaling.fit);

        ILabel label = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), subscription.getTitle());
        label.setWrap(true);


        // priceLabel must be assigned before updatePriceLabel runs, because that method writes
        // into it.
        priceLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#96f094"));
        updatePriceLabel();


        PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        // A click box pad of 110 enlarges the info button's touch area well beyond its 62-unit
        // cell.
        infoButton.setClickBoxPad(110);
        infoButton.addListener(UIUtils.getTouchdownConsumeListener());
        // The info button and the row register the same action, so either tap shows the card
        // dialog.
        infoButton.setOnClick(() -> {
            SubscriptionCardDialog.show(subscription);
        });

        setOnClick(() -> {
            SubscriptionCardDialog.show(subscription);
        });

        left();
        add(image).width(130);
        // The title takes the spare space and wraps. The price keeps its natural size and the info
        // button is fixed at 62.
        add(label).grow().spaceLeft(48);
        add(priceLabel);

        add(infoButton).size(62).spaceLeft(35);

        //Shadow
        UIUtils.addTopShadowActor(this).pad(8);
    }

    private void updatePriceLabel() {
        // When no IAP data exists yet, the label is left unchanged and keeps whatever price was
        // last shown.
        final IAPData iapData = API.get(SubscriptionSystem.class).getSubscriptionIapData(subscription);
        if (iapData != null) {
            priceLabel.setText(iapData.getPriceString());
        }
    }

    @EventHandler
    public void onBillingSKUDetailsFetchedEvent(BillingSKUDetailsFetchedEvent event) {
        updatePriceLabel();
    }

}
