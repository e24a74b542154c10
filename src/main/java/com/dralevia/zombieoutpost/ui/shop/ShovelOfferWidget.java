/*
 * Renders a shop card that sells a shovel currency amount by SKU, with an amount header, icon,
 * cost button and a left-in-stock footer. buildFromItemData assembles the card and takes optional
 * colours and a special flag from the meta XML. setData then fills in the amount, SKU, discount
 * and reward payload; it must come after build, because it writes to the label and button that
 * build creates. Stock is counted per index in saved missions data: each finished transaction
 * increments this index's count, and updateView compares that count with ShovelOfferManager's
 * maximum to refresh the stock label and enable or grey out the button.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.billing.UnlockShopItemsEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.ShovelOffersData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.MissionCurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.ShovelOfferManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.ShineWidget;

public class ShovelOfferWidget extends AShopWidget {

    private ILabel amountLabel;

    private Shadow shadow;

    private Image icon;
    private JuicyCostButton costButton;
    private Table labelContainer;
    private Meta meta;
    /**
     * Slot number that keys both the saved purchase record and the maximum stock; it defaults to 0
     * until setIndex is called.
     */
    private int index;

    private ILabel leftInStockLabel;

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void buildFromItemData(ShopOffersData.ShopItemData itemData) {
        // super.buildFromItemData is not called, so the inherited itemData, name and cost fields
        // are assigned here directly.
        this.itemData = itemData;
        this.name = itemData.getName();
        this.cost = itemData.getCost();

        if (itemData.getMetaXml() != null) {
            meta = new Meta(itemData.getMetaXml());
        }

        // Stars and the header shine appear only when meta exists and is marked special.
        boolean hasStars = hasMeta() && meta.isSpecial;

        AnimatedStarsLayer stars = null;
        if (hasStars) {
            stars = new AnimatedStarsLayer();
            stars.addStar(0.2f, 0.85f, 70);
            stars.addStar(0.8f, 0.7f, 47);
        }

        icon = new Image(Resources.getDrawable(itemData.getIconName()), Scaling.fit);
        costButton = JuicyCostButton.makeAboveDiscountText(GameFont.BOLD_24, 0f);
        // Clicks go through costButtonClicked, which checks stock before starting a transaction.
        costButton.setOnClick(this::costButtonClicked);

        Table amountLabelSegment = constructAmountLabelSegment();
        Table leftInStockSegment = constructLeftInStockSegment();

        Table shadowOverlay = constructBottomShadowOverlay();

        // The shadow is drawn before the background so it sits beneath the card; the shadow field
        // is assigned just below and is read only when the card draws.
        BorderedTable card = new BorderedTable() {
            @Override
            protected void drawBackground(Batch batch, float x, float y, float parentAlpha) {
                shadow.drawShadow(batch, x, y, parentAlpha);

                super.drawBackground(batch, x, y, parentAlpha);
            }
        };
        card.setPressedScale(1f);
        card.pad(1);
        card.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#fbebd6")));
        card.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#262525")));

        // Created after the card because the Shadow takes the card as its first argument.
        shadow = new Shadow(card, Squircle.SQUIRCLE_35.getDrawable(Color.BLACK), 180, 20);

        card.add(amountLabelSegment).growX().height(95);
        card.row();
        card.add(icon).height(260);
        card.row();
        // The button's negative bottom padding and the footer's negative top padding make the two
        // overlap.
        card.add(costButton).growX().height(180).padLeft(20).padRight(20).padBottom(-30);
        card.row();
        card.add(leftInStockSegment).growX().expandY().bottom().padTop(-20).height(140);
        // Sends the footer behind the card's other children so the overlapping cost button draws
        // on top of it.
        leftInStockSegment.toBack();
        // The overlay fills the card as a free actor outside the table grid; bringBorderFront then
        // keeps the border above it and the content.
        card.addActor(shadowOverlay);
        card.bringBorderFront();

        if (hasStars) {
            // Added after the border, so the stars draw on top of everything in the card.
            card.addActor(stars);
        }

        add(card).grow();
    }

    private Table constructAmountLabelSegment() {
        amountLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());

        // With meta, the header and the footer share its background colour; without it, each uses
        // its own default.
        Color backgroundColor = hasMeta() ? (meta.backgroundColor) : Color.valueOf("#d5c4b9");

        Table amountLabelSegment = new Table();
        amountLabelSegment.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(backgroundColor));

        amountLabelSegment.add(amountLabel).expandY().padTop(10);

        boolean hasBothStars = hasMeta() && meta.isSpecial;

        if (hasBothStars) {
            ShineWidget shineWidget = new ShineWidget();

            shineWidget.getLeftImage().setDrawable(Squircle.SQUIRCLE_15.getDrawable(meta.leftDecorationColor));
            shineWidget.getRightImage().setDrawable(Squircle.SQUIRCLE_10.getDrawable(meta.rightDecorationColor));

            shineWidget.getLeftShineCell().width(53).padLeft(23).padTop(19);
            shineWidget.getRightShineCell().width(66).padRight(19).padBottom(14);

            amountLabelSegment.addActor(shineWidget);
        }

        return amountLabelSegment;
    }

    private Table constructBottomShadowOverlay() {
        // Translucent black drawn along the bottom edge of the card.
        Image shadowImage = new Image(Squircle.SQUIRCLE_35_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000066")));

        Table shadowOverlay = new Table();
        shadowOverlay.setFillParent(true);
        shadowOverlay.pad(1);
        shadowOverlay.add(shadowImage).growX().expandY().bottom();

        return shadowOverlay;
    }

    private Table constructLeftInStockSegment() {
        // Made from a format key; updateView fills in the count through format.
        leftInStockLabel = Labels.make(GameFont.BOLD_22, ColorLibrary.WHITE.getColor(), I18NKeys.LEFT_IN_STOCK_N.getKey());
        leftInStockLabel.setAlignment(Align.center);

        labelContainer = new Table();
        labelContainer.add(leftInStockLabel).growX();

        Color backgroundColor = hasMeta() ? (meta.backgroundColor) : Color.valueOf("#aea094");
        Table leftInStockSegment = new Table();
        leftInStockSegment.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(backgroundColor));

        leftInStockSegment.add(labelContainer).growX().padLeft(5).padRight(5).padTop(30);

        return leftInStockSegment;
    }

    /**
     * Replaces the inherited payload with this offer's own and relabels the card; the button's
     * discount comes from the offer value.
     */
    public void setData(ShovelOffersData.ShovelOffer shovelOffer) {
        int offerValue = shovelOffer.getOfferValue();
        int amount = shovelOffer.getAmount();
        String sku = shovelOffer.getSku();

        // The shared builder is cleared first, so an amount of 5 yields exactly x5.
        StringBuilder stringBuilder = MiscUtils.builder2;
        stringBuilder.setLength(0);
        stringBuilder.append("x").append(amount);

        amountLabel.setText(stringBuilder);
        cost.setSku(sku);
        costButton.setCost(cost);

        costButton.setIapDiscountPercent(offerValue);

        payload = shovelOffer.getRewardPayload();
        // The first reward is cast to MissionCurrencyPayload and given the same amount as the
        // label, with this widget as its source actor.
        MissionCurrencyPayload currencyPayload = (MissionCurrencyPayload) payload.getRewards().first();
        currencyPayload.setCurrencyAmount(amount);
        currencyPayload.setSourceActor(this);

        updateView();
    }


    private void costButtonClicked() {
        // With no stock left, a click bounces the stock label instead of buying; the visual
        // disable alone does not block clicks.
        if (isStockEmpty()) {
            MiscUtils.boinkActor(labelContainer);
        } else {
            startTransaction();
        }
    }

    @Override
    protected void transactionFinished() {
        super.transactionFinished();
        IntMap<MissionsSaveData.ShovelOfferPurchaseData> shovelOfferDataMap = API.get(SaveData.class).get().getMissionsData().getShovelOfferData();
        // The record for this index is created on first purchase, so a missing entry means nothing
        // has been bought yet.
        if (!shovelOfferDataMap.containsKey(index)) {
            MissionsSaveData.ShovelOfferPurchaseData data = new MissionsSaveData.ShovelOfferPurchaseData();
            shovelOfferDataMap.put(index, data);
        }

        shovelOfferDataMap.get(index).increment();

        updateView();
    }

    /**
     * With no record, stock is never empty; with a maximum of 3 and 3 bought, 3 <= 3 returns true.
     */
    private boolean isStockEmpty() {
        MissionsSaveData.ShovelOfferPurchaseData data = API.get(SaveData.class).get().getMissionsData().getShovelOfferData().get(index);
        if (data == null) return false;

        int boughtAmount = data.getBoughtAmount();
        int maxStockAmount = ShovelOfferManager.getMaxStockAmount(index);


        return maxStockAmount <= boughtAmount;
    }

    /**
     * Remaining stock is the maximum minus the saved count; a maximum of 5 with 2 bought gives 3,
     * and with no record it gives 5.
     */
    private int getInStockAmount() {
        MissionsSaveData.ShovelOfferPurchaseData data = API.get(SaveData.class).get().getMissionsData().getShovelOfferData().get(index);
        int maxStockAmount = ShovelOfferManager.getMaxStockAmount(index);

        if (data == null) {
            return maxStockAmount;
        } else {
            int boughtAmount = data.getBoughtAmount();
            return maxStockAmount - boughtAmount;
        }
    }

    public void updateView() {
        leftInStockLabel.format(getInStockAmount());

        if (isStockEmpty()) {
            costButton.visuallyDisable();
        } else {
            costButton.visuallyEnable();
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onUnlockShopItemsEvent(UnlockShopItemsEvent event) {
        updateView();
    }

    private boolean hasMeta() {
        return meta != null;
    }

    /**
     * Built from the item's meta XML; it needs a colors child with background, leftDecoration and
     * rightDecoration attributes, while isSpecial defaults to false.
     */
    private static class Meta {
        private final boolean isSpecial;

        private final Color backgroundColor;
        private final Color leftDecorationColor;
        private final Color rightDecorationColor;

        public Meta(XmlReader.Element metaXml) {
            isSpecial = metaXml.getBooleanAttribute("isSpecial", false);

            XmlReader.Element colorsXml = metaXml.getChildByName("colors");

            backgroundColor = Color.valueOf(colorsXml.getAttribute("background"));
            leftDecorationColor = Color.valueOf(colorsXml.getAttribute("leftDecoration"));
            rightDecorationColor = Color.valueOf(colorsXml.getAttribute("rightDecoration"));
        }
    }
}
