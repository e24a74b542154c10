/*
 * Shop card for a military gear offer. It reads a Spine asset name and a pool of descriptions from
 * the offer's meta XML, the dialog asset name from the item XML, and the gear item from the
 * offer's first reward. Taps on the card, or on any special reward widget, open
 * MissionItemOfferDialog. The dialog gets the offer data, a randomly chosen description and a
 * callback that starts the purchase and hides the dialog. Two more entry points show the same
 * content with analytics parameters, or in a separate restore instance with a free cost.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MMilitaryGearItem;
import com.dralevia.zombieoutpost.logic.shop.EquipOverridePayload;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.MissionItemOfferDialog;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

import java.util.Iterator;

public class MissionsItemOfferWidget extends ANotchShopPackOfferWidget {

    /**
     * Parsed meta XML, set in initComponentsFromItemData and read by constructArtOverlay and by
     * every dialog entry point.
     */
    private MissionsItemOfferMeta meta;
    /**
     * Gear item taken from the first reward payload; it supplies both the card title and the
     * dialog title.
     */
    private MMilitaryGearItem item;
    /**
     * Value of the item XML's asset attribute, passed through unchanged to each dialog.
     */
    private String assetName;

    /**
     * Fills the three fields before calling the superclass, so they are already set if the base
     * initialisation reaches getOfferTitleText or constructArtOverlay, which dereference item and
     * meta.
     */
    @Override
    protected void initComponentsFromItemData(ShopOffersData.OfferItemData itemData) {
        this.meta = new MissionsItemOfferMeta(itemData);

        assetName = itemData.getItemXml().getAttribute("asset");

        // Only the first reward is used, and it must be an EquipOverridePayload; any other reward
        // type makes this cast throw ClassCastException.
        EquipOverridePayload equipOverridePayload = (EquipOverridePayload) itemData.getPayload().getRewards().first();
        item = equipOverridePayload.getItem();

        super.initComponentsFromItemData(itemData);
    }

    @Override
    public void buildFromItemData(ShopOffersData.OfferItemData itemData) {
        super.buildFromItemData(itemData);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                showOfferDialog();
            }
        });
        setTouchable(Touchable.enabled);

        // Special reward widgets get the same handler, so tapping one opens the offer dialog
        // instead of acting on its own.
        if (hasSpecialRewards()) {
            for (ARewardWidget widget : specialRewardsContainer.getWidgets()) {
                widget.setOnClick(this::showOfferDialog);
            }
        }
    }

    @Override
    protected Table constructContentDecorationLayout() {
        Image middleBlob = new Image(Squircle.SQUIRCLE_25_RIGHT.getDrawable(getStyleColor()));
        middleBlob.setPosition(0, 330);
        middleBlob.setWidth(65);

        Image sideColorBlob = new Image(Squircle.SQUIRCLE_25.getDrawable(getStyleColor()));
        sideColorBlob.setPosition(255, 70);
        sideColorBlob.setWidth(136);

        Image sideColorBlob2 = new Image(Squircle.SQUIRCLE_25.getDrawable(getStyleColor()));
        sideColorBlob2.setPosition(830, 270);
        sideColorBlob2.setWidth(140);

        // Gradient strip filling the width along the top of the card; gradBg is added to the table
        // first, so it draws beneath the squircle blobs.
        Image gradImg = new Image(Resources.getDrawable("ui/ui-chapter-offers-gradient", Color.valueOf("#d5c0a4")));

        Table gradBg = new Table();
        gradBg.setFillParent(true);
        gradBg.add(gradImg).growX().expandY().top();

        Table table = new Table();
        table.addActor(gradBg);
        table.addActor(middleBlob);
        table.addActor(sideColorBlob);
        table.addActor(sideColorBlob2);

        return table;
    }

    @Override
    protected Table constructArtOverlay() {
        SpineActor militaryGearActor = new SpineActor();
        militaryGearActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        militaryGearActor.setFromAssetRepository(meta.spineName);
        militaryGearActor.playAnimation("idle-1");
        militaryGearActor.setSpineScale(0.95f, 233, 6);

        Table table = new Table();
        table.setFillParent(true);
        table.add(militaryGearActor).grow().left().bottom();

        return table;
    }

    @Override
    protected String getOfferTitleText() {
        return item.getTitle();
    }

    @Override
    protected String getOfferDescriptionText() {
        return I18NKeys.MILITARY_GEAR.getKey();
    }

    @Override
    protected Color getStyleColor() {
        return Color.valueOf("#72765d");
    }

    @Override
    protected Color getBackgroundColor() {
        return Color.valueOf("#c4bd9f");
    }

    @Override
    protected Drawable getHeaderIcon() {
        return Resources.getDrawable("ui/ui-military-offer-icon");
    }

    /**
     * Same dialog content and purchase callback as showOfferDialog, but shown through
     * showAndFireAnalytics with the given placement and offer id instead of DialogManager.show.
     */
    public void showOfferDialogAndFireAnalytics(String placement, String shopOfferId) {
        final String description = meta.getRandomDescription();

        DialogManager.get(MissionItemOfferDialog.class).showAndFireAnalytics(offerItemData, cost, item.getTitle(),
                description, assetName, placement, shopOfferId, () -> {
                    startTransaction();
                    DialogManager.get(MissionItemOfferDialog.class).hide();
                });
    }

    /**
     * Sets the data on the shared DialogManager dialog first, then shows it; the purchase callback
     * starts the transaction and closes that same dialog. A new description is drawn on every
     * call, so reopening may show different text.
     */
    public void showOfferDialog() {
        final String description = meta.getRandomDescription();

        DialogManager.get(MissionItemOfferDialog.class).setData(offerItemData, cost, item.getTitle(),
                description, assetName, () -> {
                    startTransaction();
                    DialogManager.get(MissionItemOfferDialog.class).hide();
                });

        DialogManager.show(MissionItemOfferDialog.class);
    }

    // Shows the restore dialog on a standalone dialog instance with a free cost
    public void showNewOfferDialogBigHack() {
        final String description = meta.getRandomDescription();

        // A new dialog object, so the instance held by DialogManager, and any data showOfferDialog
        // set on it, stay unchanged; no purchase callback is passed here.
        MissionItemOfferDialog dialog = new MissionItemOfferDialog();

        Cost hackCost = Cost.make(Currency.HC, 0);
        hackCost.setFree(true);

        dialog.showRestore(offerItemData, hackCost, item.getTitle(),
                description, assetName);
    }

    /**
     * Meta XML must contain a spine element and a descriptions element holding description
     * children. If either is missing, getChildByName returns null and the constructor throws
     * NullPointerException.
     */
    private static class MissionsItemOfferMeta {
        private final Array<String> descriptions;
        private final String spineName;

        public MissionsItemOfferMeta(ShopOffersData.OfferItemData item) {
            XmlReader.Element metaXml = item.getMetaXml();
            this.spineName = metaXml.getChildByName("spine").getText();

            descriptions = new Array<>();

            Iterator<XmlReader.Element> iterator = metaXml.getChildByName("descriptions").getChildrenByName("description").iterator();
            while (iterator.hasNext()) {
                XmlReader.Element descXml = iterator.next();
                descriptions.add(descXml.getText());
            }
        }

        public String getRandomDescription() {
            // libGDX Array.random returns null when the array is empty, so an offer with no
            // description children yields a null description.
            return descriptions.random();
        }
    }
}
