/*
 * Builds and drives one shop card that sells a stack of shovels with a per-slot stock limit.
 * onPresenterDataSet assembles the card: an amount header, the icon, the cost button, a
 * remaining-stock footer, a drop shadow and, for special items, a stars layer. setData then fills
 * in the amount and discount, and onDescriptionDataSet pushes the price into the button. The slot
 * index from setIndex keys both the purchase record in SaveData's missions data and
 * ShovelOfferManager's maximum stock, so it must be set before any stock check. Each purchase
 * increments that record, and the footer text and the button's enabled state are recomputed from
 * it.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.billing.UnlockShopItemsEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.ShovelOffersData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.ShovelOfferManager;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarsLayer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.ShineWidget;

public class ShovelOfferWidget extends ANewShopWidget<SimpleShopItemPresenterData> {

    private Image icon;

    private JuicyCostButton costButton;

    private Shadow shadow;

    private ILabel amountLabel;
    private ILabel leftInStockLabel;
    private Table labelContainer;

    /**
     * Slot index shared by the stock checks and the purchase record; it stays 0 until setIndex is
     * called.
     */
    private int index;
    /**
     * When non-null, getCost returns this instead of the inherited cost; only
     * applyCodeConfigurableData sets it.
     */
    private Cost<ICurrency> codeConfigurableCost;

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    protected void onPresenterDataSet (SimpleShopItemPresenterData presenterData) {
        SimpleShopItemPresenterData itemData = presenterData;
        boolean special = itemData != null && itemData.isSpecial();
        // The stars layer exists only for special items and is added to the card last, after the
        // border is brought forward.
        AnimatedStarsLayer starsLayer = special ? new AnimatedStarsLayer() : null;
        if (starsLayer != null) {
            starsLayer.addStar(0.2f, 0.85f, 70);
            starsLayer.addStar(0.8f, 0.70f, 47);
        }

        if (itemData != null && itemData.getIcon() != null && !itemData.getIcon().isEmpty()) {
            icon = new Image(Resources.getDrawable(itemData.getIcon()), Scaling.fit);
        } else {
            icon = new Image();
        }

        costButton = JuicyCostButton.makeAboveDiscountText(GameFont.STROKED_24, 0f);
        costButton.setOnClick(this::costButtonClicked);
        // Runs on every button update, so the button follows the stock count without an explicit
        // refresh: it is disabled once the bought amount reaches the maximum and enabled
        // otherwise.
        costButton.setExternalUpdateLogic(button -> {
            if (isStockEmpty()) {
                costButton.disable();
            } else {
                costButton.enable();
            }
        });

        // These builders also assign amountLabel, leftInStockLabel and labelContainer, which
        // setData, updateView and the click handler rely on later.
        Table amountSegment = constructAmountLabelSegment();
        Table leftInStockSegment = constructLeftInStockSegment();
        Table bottomShadowOverlay = constructBottomShadowOverlay();

        // The override draws the drop shadow before the background so the shadow lies underneath.
        // It reads the shadow field, which is assigned right after the card is built and before
        // the card can be drawn.
        BorderedTable card = new BorderedTable() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                shadow.drawShadow(batch, parentAlpha, x, y);
                super.drawBackground(batch, parentAlpha, x, y);
            }
        };
        card.setPressedScale(1.00f);
        card.pad(1f);
        card.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#fbebd6")));
        card.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#262525")));
        shadow = new Shadow(card, Squircle.SQUIRCLE_35.getDrawable(Color.BLACK), 180f, 20f);
        card.add(amountSegment).growX().height(95f);
        card.row();
        card.add(icon).height(260);
        card.row();
        // The negative bottom pad on the button and the negative top pad on the stock footer make
        // the two overlap; toBack then puts the footer behind the button.
        card.add(costButton).growX().height(180).padLeft(20f).padRight(20f).padBottom(-30f);
        card.row();
        card.add(leftInStockSegment).growX().expandY().bottom().padTop(-20f).height(140);
        leftInStockSegment.toBack();
        // The shadow overlay fills the whole card, so the border is brought to the front
        // afterwards to stay visible above it.
        card.addActor(bottomShadowOverlay);
        card.bringBorderFront();
        if (starsLayer != null) {
            card.addActor(starsLayer);
        }

        // Clearing first means that setting presenter data again replaces the card instead of
        // adding a second one.
        clearChildren();
        add(card).grow();
    }

    @Override
    protected void onDescriptionDataSet(AOfferDescriptionData descriptionData) {
        // costButton is null until onPresenterDataSet has run, and in that case no price is
        // applied here; setData applies it later.
        Cost<ICurrency> cost = getCost();
        if (costButton != null && cost != null) {
            costButton.setCost(cost);
        }
    }

    private Table constructAmountLabelSegment () {
        amountLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
        // Uses the configured background colour, or else a fixed default; the stock footer does
        // the same with its own default.
        Color backgroundColor = presenterData != null && presenterData.getBackgroundColor() != null
                ? presenterData.getBackgroundColor() : Color.valueOf("#d5c4b9");
        Table segment = new Table();
        segment.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(backgroundColor));
        segment.add(amountLabel).expandY().padTop(10);
        if (presenterData != null && presenterData.isSpecial()) {
            ShineWidget shineWidget = new ShineWidget();
            Color leftColor = presenterData.getLeftDecorationColor() != null ? presenterData.getLeftDecorationColor() : Color.WHITE;
            Color rightColor = presenterData.getRightDecorationColor() != null ? presenterData.getRightDecorationColor() : Color.WHITE;
            shineWidget.getLeftImage().setDrawable(Squircle.SQUIRCLE_15.getDrawable(leftColor));
            shineWidget.getRightImage().setDrawable(Squircle.SQUIRCLE_10.getDrawable(rightColor));
            shineWidget.getLeftShineCell().width(53f).padLeft(23f).padTop(19f);
            shineWidget.getRightShineCell().width(66f).padRight(19f).padBottom(14f);
            segment.addActor(shineWidget);
        }

        return segment;
    }

    private Table constructBottomShadowOverlay() {
        Image bottomShadow = new Image(Squircle.SQUIRCLE_35_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000066")));
        Table shadowOverlay = new Table();
        shadowOverlay.setFillParent(true);
        shadowOverlay.pad(1f);
        shadowOverlay.add(bottomShadow).growX().expandY().bottom();
        return shadowOverlay;
    }

    private Table constructLeftInStockSegment() {
        // The label holds the LEFT_IN_STOCK_N text, and updateView formats it with the remaining
        // count.
        leftInStockLabel = Labels.make(GameFont.BOLD_22, ColorLibrary.WHITE.getColor(), I18NKeys.LEFT_IN_STOCK_N.getKey());
        leftInStockLabel.setAlignment(Align.center);

        labelContainer = new Table();
        labelContainer.add(leftInStockLabel).growX();

        Color backgroundColor = presenterData != null && presenterData.getBackgroundColor() != null
                ? presenterData.getBackgroundColor() : Color.valueOf("#aea094");
        Table leftInStockContainer = new Table();
        leftInStockContainer.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(backgroundColor));
        leftInStockContainer.add(labelContainer).growX().padLeft(5f).padRight(5f).padTop(30f);
        return leftInStockContainer;
    }

    /**
     * Stores the cost so that getCost returns it ahead of the inherited one, then forwards both
     * values to setOfferData.
     */
    public void applyCodeConfigurableData(Cost<ICurrency> cost, RewardPayload rewardPayload) {
        codeConfigurableCost = cost;
        setOfferData(cost, rewardPayload);
    }

    /**
     * Requires onPresenterDataSet to have run, because amountLabel and costButton are dereferenced
     * here. For example, an amount of 12 shows as "x12".
     */
    public void setData(ShovelOffersData.ShovelOffer offer) {
        int percentOff = offer.getOfferValue();
        int amount = offer.getAmount();

        // builder2 is a shared buffer from MiscUtils, so it is cleared before it is filled.
        CharArray builder = MiscUtils.builder2;
        builder.setLength(0);
        builder.append("x").append(amount);
        amountLabel.setText(builder);

        Cost<ICurrency> costToUse = getCost();
        // The price and the discount percent are applied together, and only when some cost exists.
        if (costToUse != null) {
            costButton.setCost(costToUse);
            costButton.setIapDiscountPercent(percentOff);
        }
        updateView();
    }

    private void costButtonClicked() {
        // With no stock left, the click starts no transaction; the stock label container is passed
        // to MiscUtils.boinkActor instead.
        if (isStockEmpty()) {
            MiscUtils.boinkActor(labelContainer);
        } else {
            startTransaction();
        }
    }

    @Override
    public Cost<ICurrency> getCost() {
        if (codeConfigurableCost != null) {
            return codeConfigurableCost;
        }
        return super.getCost();
    }

    @Override
    protected void customIAPProcess () {
        super.customIAPProcess();
        SaveData saveDataAPI = API.get(SaveData.class);
        IntMap<MissionsSaveData.ShovelOfferPurchaseData> shovelOfferData = saveDataAPI.get().getMissionsData().getShovelOfferData();
        // The first purchase in a slot creates its record, so later stock reads for this index
        // find it.
        if (!shovelOfferData.containsKey(this.index)) {
            shovelOfferData.put(this.index, new MissionsSaveData.ShovelOfferPurchaseData());
        }
        MissionsSaveData.ShovelOfferPurchaseData purchaseData = shovelOfferData.get(this.index);

        // The count goes up after the superclass processing, and updateView then shows the lower
        // remaining amount.
        purchaseData.increment();
        updateView();
    }

    @Override
    protected void transactionFinished() {
        super.transactionFinished();
        updateView();
    }

    private boolean isStockEmpty() {
        SaveData saveDataAPI = API.get(SaveData.class);
        MissionsSaveData.ShovelOfferPurchaseData purchaseData = saveDataAPI.get().getMissionsData().getShovelOfferData().get(this.index);
        // No record means nothing has been bought yet, so the stock is not empty. With a maximum
        // of 3, a bought count of 3 or more counts as empty.
        if (purchaseData == null) return false;
        return purchaseData.getBoughtAmount() >= ShovelOfferManager.getMaxStockAmount(index);
    }

    private int getInStockAmount() {
        SaveData saveDataAPI = API.get(SaveData.class);
        MissionsSaveData.ShovelOfferPurchaseData purchaseData = saveDataAPI.get().getMissionsData().getShovelOfferData().get(this.index);
        int maxStock = ShovelOfferManager.getMaxStockAmount(index);
        // Without a record the full maximum remains. With a maximum of 5 and 2 bought, the result
        // is 3.
        if (purchaseData == null) return maxStock;
        return maxStock - purchaseData.getBoughtAmount();
    }

    public void updateView () {
        // Needs leftInStockLabel, which onPresenterDataSet creates.
        leftInStockLabel.format(getInStockAmount());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onUnlockShopItemsEvent (UnlockShopItemsEvent event) {
        updateView();
    }
}
