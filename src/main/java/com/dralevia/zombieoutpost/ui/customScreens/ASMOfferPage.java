/*
 * Shows one limited-time offer track as a full page: constructContent builds a fixed column of
 * header, title, reward grid, countdown and buttons, then setOfferData fills them from an
 * OfferData and a track index. act refreshes the countdown every frame from LTEOfferSystem for the
 * stored track. The cost button starts a transaction with an IAP cost, and the billing event
 * handlers either close the page or re-enable the buttons. Reward widgets made in setOfferData are
 * kept in a list and returned through Pools.free when the page hides.
 */
package com.dralevia.zombieoutpost.ui.customScreens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.billing.ProductProvisionCritFailureEvent;
import com.dralevia.engine.events.list.billing.PurchaseConsumedEvent;
import com.dralevia.engine.events.list.billing.PurchaseFailedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.monetization.LTEOfferSystem;
import com.dralevia.zombieoutpost.logic.lte.awesome.monetization.OfferData;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.offers.ASMOfferWidget;
import com.dralevia.zombieoutpost.ui.widgets.offer.ShopOfferValueWidget;

public class ASMOfferPage extends AASMOfferPage implements EventListener {
    private CostOffsetButton costButton;

    private Table rewardsContainer;

    private Array<ASMOfferWidget> widgets;

    private ILabel offerTimeLeftLabel;
    private ShopOfferValueWidget valueWidget;
    private ILabel offerTitleLabel;
    /**
     * Zero-based track set by setOfferData; act reads it for the countdown, and the title key uses
     * it plus one.
     */
    private int trackIndex;

    private TextOffsetButton missOutButton;


    public ASMOfferPage () {
        // Registered once for the page's whole lifetime, so the handlers below also receive events
        // while the page is hidden and must check isShown themselves.
        API.get(EventModule.class).registerEventListener(this);

        setTopPanelEnabled(false);
        setBottomPanelEnabled(false);
    }

    @Override
    protected void constructContent(Table content) {
        super.constructContent(content);

        widgets = new Array<>();

        rewardsContainer = new Table();

        // Each reward row grows horizontally and aligns to the top, with 96 of space between rows.
        rewardsContainer.defaults().expand().growX().top().spaceTop(96f);

        Table headerSegment = constructHeaderSegment();

        // Created without text; setOfferData sets it per track.
        offerTitleLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#f5e5de"));


        Table timerSegment = constructTimerSegment();
        Table buttonsSegment = constructButtonsSegment();


        top();

        // 370 of padding above and below; the reward container is the only row that grows in both
        // directions, so it takes whatever height the fixed-height rows leave.
        content.pad(370, 0, 370f, 0);

        content.add(headerSegment).growX().height(174f);
        content.row();
        content.add(offerTitleLabel).spaceTop(40f);
        content.row();
        content.add(rewardsContainer).grow().spaceTop(63f);
        content.row();
        content.add(timerSegment).growX().height(100f).spaceTop(40f);
        content.row();
        content.add(buttonsSegment).growX().spaceTop(80f);

    }

    private Table constructHeaderSegment() {
        Table table = new Table();
        valueWidget = new ShopOfferValueWidget(GameFont.STROKED_36);
        // A scene2d group draws rotated only when transform is enabled; the badge is tilted 15
        // degrees and ignores touches so it never blocks the header.
        valueWidget.setTransform(true);
        valueWidget.setRotation(15);
        valueWidget.setTouchable(Touchable.disabled);

        ILabel saleTitleLabel = Labels.make(GameFont.BOLD_50, Color.valueOf("#f5e5de"), I18NKeys.EVENT_SALE_UPPERCASE.getKey());
        saleTitleLabel.setAlignment(Align.center);


        // Packing first makes getPrefWidth reflect the laid-out title text.
        saleTitleLabel.pack();

        final float prefWidth = saleTitleLabel.getPrefWidth();

        table.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#00000033")));

        Cell titleCell = table.add(saleTitleLabel).expandX();
        // Pads the title by 74 when the title plus 140 on each side would reach the screen width,
        // e.g. a 900-wide title on a 1080-wide screen: 900 + 280 = 1180 ≥ 1080.
        if(prefWidth + 140 * 2f >= MiscUtils.uiViewport.getScreenWidth()) {
            titleCell.padLeft(74f);
        }

        // Filling the parent overlays the value badge on the header at the left edge without
        // taking a cell beside the title.
        Table wrapContainer = new Table();
        wrapContainer.setFillParent(true);
        wrapContainer.add(valueWidget).expand().left().padLeft(28f).size(280f);

        table.addActor(wrapContainer);


        return table;
    }

    private Table constructTimerSegment() {
        Table table = new Table();
        table.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#00000033")));

        offerTimeLeftLabel = Labels.make(GameFont.STROKED_36, Color.valueOf("#f5e5de"));
        offerTimeLeftLabel.setAlignment(Align.center);

        table.add(offerTimeLeftLabel).growX().padBottom(7f);

        return table;
    }

    private Table constructButtonsSegment() {
        Table table = new Table();

        missOutButton = new TextOffsetButton(OffsetButton.Style.RED_35_25_8_22, GameFont.BOLD_36, I18NKeys.MISS_OUT_UPPERCASE.getKey());
        costButton = CostOffsetButton.makeAboveDiscountText(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36, GameFont.BOLD_36, 0f);
        costButton.visuallyDisable();
        costButton.disable();

        // Both buttons are disabled around the transaction and stay disabled until one of the
        // billing event handlers below enables them again.
        costButton.setOnClick(() -> {
            missOutButton.disable();
            missOutButton.visuallyDisable();

            API.get(SaveData.class).performTransaction(costButton.getCost(), "asm-lte-offer", () -> {
            });

            costButton.disable();
            costButton.visuallyDisable();
        });

        missOutButton.setOnClick(() -> {
           PageManager.close();
        });

        table.add(missOutButton).height(235f).minWidth(410f);
        table.add(costButton).size(536f, 237f).spaceLeft(60f);


        return table;
    }


    @EventHandler
    public void onPurchaseConsumed(PurchaseConsumedEvent event) {
        // Closes the page, then restores both buttons so they are clickable the next time the page
        // is shown.
        if(isShown()) {
            PageManager.close();
            costButton.enable();
            costButton.visuallyEnable();
            missOutButton.enable();
            missOutButton.visuallyEnable();
        }
    }

    @EventHandler
    public void onPurchaseFailed(PurchaseFailedEvent event) {
        // After a failed purchase only the Miss Out button is restored; the cost button stays
        // disabled.
        if(isShown()) {
            missOutButton.enable();
            missOutButton.visuallyEnable();
        }
    }

    @EventHandler
    public void onProvisionCriticalFailure(ProductProvisionCritFailureEvent event) {
        if(isShown()) {
            missOutButton.enable();
            missOutButton.visuallyEnable();
        }
    }

    public void setOfferData(OfferData offerData, int trackIndex) {
        this.trackIndex = trackIndex;
        String prodSku = offerData.getSku();
        String payloadSku = offerData.getCustomPayloadSKU();

        // The amount is zero in IAP currency; the product SKU and custom payload SKU set below
        // identify what is bought.
        Cost price = Cost.make(Currency.IAP, 0);
        int offerValue = offerData.getOfferValue();

        price.setSku(prodSku);
        price.setCustomPayloadSKU(payloadSku);

        // Track index 0 yields the key "@OFFER_TITLE1", index 1 yields "@OFFER_TITLE2".
        offerTitleLabel.setText("@OFFER_TITLE" + (trackIndex + 1));

        costButton.setCost(price);

        valueWidget.setVisible(true);
        valueWidget.setValue(offerValue);

        costButton.setIapDiscountPercent(offerValue);
        // The discount text keeps the offer value only when it exceeds 100: a value of 150 shows
        // 150, a value of 80 shows 0.
        if(offerValue > 100) {
            costButton.setIapDiscountPercent(offerValue);
        } else {
            costButton.setIapDiscountPercent(0);
        }


        RewardPayload rewardPayload = offerData.getReward();

        // Earlier widgets leave the container here but stay in widgets until hide frees them.
        rewardsContainer.clearChildren();
        Array<ARewardPayload> rewards = rewardPayload.getRewards();

        // each inner table holds at most 3 widgets side by side
        Table column = new Table();
        column.defaults().expand().growY().top();
        rewardsContainer.add(column);
        for(int i = 0; i < rewards.size; i++) {
            ARewardPayload rewardPayload1 = rewards.get(i);
            ASMOfferWidget widget = ASMOfferWidget.MAKE(rewardPayload1);
            column.add(widget);
            widgets.add(widget);

            // After every third widget a new row with a fresh inner table starts; with exactly 3
            // or 6 rewards the last inner table added stays empty.
            if(column.getChildren().size % 3 == 0) {
                rewardsContainer.row();
                column = new Table();
                column.defaults().expand().growY().top();
                rewardsContainer.add(column).growX();
            }
        }

    }

    @Override
    public void act(float delta) {
        super.act(delta);
        LTEOfferSystem offerSystem = API.get(LTEOfferSystem.class);
        // Casting truncates fractional seconds, so 59.9 seconds displays as 59.
        int secondsLeft = (int) offerSystem.getSecondsLeftForTrack(trackIndex);
        CharSequence formatSeconds = MiscUtils.formatSeconds(secondsLeft, 4);
        offerTimeLeftLabel.setText(formatSeconds);

    }

    @Override
    public void hide() {
        super.hide();

        // Every widget created by setOfferData since the last hide is freed here, and clearing the
        // list prevents freeing the same one twice.
        for (ASMOfferWidget widget : widgets) {
            Pools.free(widget);
        }

        widgets.clear();

    }
}
