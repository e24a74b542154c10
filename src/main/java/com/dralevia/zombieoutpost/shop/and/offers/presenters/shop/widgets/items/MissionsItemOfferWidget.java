/*
 * Shop card for a military gear offer. initialize points the cost button and any click on the card
 * at showOfferDialog, and each setData does the same for every special reward widget.
 * showOfferDialog fills MissionItemOfferDialog with the cost, the payload, the title, a random
 * description and the asset name. setData also extracts the gear item from the payload, and that
 * item's title then takes priority over the presenter title. Both dialog entry points do nothing
 * until cost and payload exist, and their confirm callback runs startTransaction and then hides
 * the dialog.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearPayload;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.ANotchShopPackOfferWidget;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.MissionItemOfferDialog;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class MissionsItemOfferWidget extends ANotchShopPackOfferWidget<MissionsItemOfferPresenterData> {

    /**
     * Copied from the presenter data in initialize; it is empty when initialize receives null.
     */
    private String assetName;
    /**
     * Gear taken from the first MilitaryGearPayload reward in the current payload, or null; it is
     * rebuilt on every setData.
     */
    private MilitaryGear item;

    @Override
    public void initialize(MissionsItemOfferPresenterData data) {
        super.initialize(data);
        assetName = data != null ? data.getAssetName() : "";

        // Points the cost button at showOfferDialog, so the purchase itself runs through the
        // dialog's confirm callback.
        if (costButton != null) {
            costButton.setOnClick(this::showOfferDialog);
        }

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                showOfferDialog();
            }
        });

        // Enabling touch lets the card itself receive the click handled by the listener above.
        setTouchable(Touchable.enabled);
    }

    @Override
    public void setData(AOfferDescriptionData data) {
        super.setData(data);
        // item is recomputed first because getOfferTitleText reads it; the reward click handlers
        // are reattached on every call.
        updateItemFromPayload();
        refreshText();
        attachRewardClickHandlers();
    }

    @Override
    protected void configurePackWidget(AShopPackOfferWidget.Builder b) {
        // One color drives both the pack styling and the three squircle decorations, which keeps
        // them matched.
        Color decorationColor = Color.valueOf("#72765d");
        b.styleColor(decorationColor)
                .backgroundColor(Color.valueOf("#c4bd9f"))
                .headerIcon(Resources.getDrawable("ui-military-offer-icon"))
                .offerDescriptionText(I18NKeys.MILITARY_GEAR.getKey())
                .contentDecorationLayout(assembleContentDecorationLayout(decorationColor));
    }

    private Table assembleContentDecorationLayout(Color decorationColor) {
        Image leftSquircle = new Image(Squircle.SQUIRCLE_25_RIGHT.getDrawable(decorationColor));
        leftSquircle.setPosition(0, 330);
        leftSquircle.setWidth(65);

        Image centerSquircle = new Image(Squircle.SQUIRCLE_25.getDrawable(decorationColor));
        centerSquircle.setPosition(255, 70);
        centerSquircle.setWidth(136);

        Image rightSquircle = new Image(Squircle.SQUIRCLE_25.getDrawable(decorationColor));
        rightSquircle.setPosition(830, 270);
        rightSquircle.setWidth(140);

        Image gradient = new Image(Resources.getDrawable("ui-chapter-offers-gradient", Color.valueOf("#d5c0a4")));
        Table gradientContainer = new Table();
        gradientContainer.setFillParent(true);
        // The gradient stretches across the full width and sits at the top of its container, which
        // fills the parent.
        gradientContainer.add(gradient).growX().expandY().top();

        Table layout = new Table();
        // The squircles are added with addActor rather than as cells, so they keep their fixed
        // positions and widths instead of being placed by the table layout.
        layout.addActor(gradientContainer);
        layout.addActor(leftSquircle);
        layout.addActor(centerSquircle);
        layout.addActor(rightSquircle);
        return layout;
    }

    @Override
    protected Table constructArtOverlay() {
        // With no spine name, the card gets no art overlay.
        if (presenterData == null || presenterData.getSpineName().isEmpty()) {
            return null;
        }

        SpineActor spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository(presenterData.getSpineName());
        spineActor.playAnimation("idle-1");
        spineActor.setSpineScale(0.95f, 233, 6);

        Table overlay = new Table();
        overlay.setFillParent(true);
        // The actor grows to fill the overlay and is anchored to the bottom left.
        overlay.add(spineActor).grow().left().bottom();
        return overlay;
    }

    @Override
    protected String getOfferTitleText() {
        // Title priority: the gear item's title first, then the presenter title, then an empty
        // string.
        if (item != null) {
            return item.getTitle();
        }
        return presenterData != null ? presenterData.getTitle() : "";
    }

    public void showOfferDialogAndFireAnalytics(String placement, String source) {
        Cost<ICurrency> cost = getCost();
        // The call is ignored until both cost and payload are set.
        if (cost == null || payload == null) {
            return;
        }

        // Unlike showOfferDialog, this does not call DialogManager.show; showing is left to
        // showAndFireAnalytics, which also receives the placement and the source.
        MissionItemOfferDialog dialog = DialogManager.get(MissionItemOfferDialog.class);
        dialog.showAndFireAnalytics(
                getOfferId(),
                cost,
                payload,
                getOfferTitleText(),
                getRandomDescription(),
                assetName,
                placement,
                source,
                () -> {
                    startTransaction();
                    DialogManager.get(MissionItemOfferDialog.class).hide();
                }
        );
    }

    public void showOfferDialog() {
        Cost<ICurrency> cost = getCost();
        if (cost == null || payload == null) {
            return;
        }

        MissionItemOfferDialog dialog = DialogManager.get(MissionItemOfferDialog.class);
        // The dialog is filled before DialogManager.show, so it opens with this offer's data, and
        // each opening draws a new random description.
        dialog.setDataFromPayload(
                cost,
                payload,
                getOfferTitleText(),
                getRandomDescription(),
                assetName,
                () -> {
                    startTransaction();
                    DialogManager.get(MissionItemOfferDialog.class).hide();
                }
        );

        DialogManager.show(MissionItemOfferDialog.class);
    }

    private String getRandomDescription() {
        // Without presenter data, the description is an empty string.
        if (presenterData == null) {
            return "";
        }
        return presenterData.getRandomDescription();
    }

    private void updateItemFromPayload() {
        if (payload == null) {
            item = null;
            return;
        }
        MilitaryGearPayload gearPayload = null;
        // Only the first gear reward counts: for example, rewards [other, gearA, gearB] give
        // gearA. If there is no gear reward, item stays null and the title falls back to the
        // presenter data.
        for (ARewardPayload reward : payload.getRewards()) {
            if (reward instanceof MilitaryGearPayload) {
                gearPayload = (MilitaryGearPayload) reward;
                break;
            }
        }
        item = gearPayload != null ? gearPayload.getItem() : null;
    }

    private void attachRewardClickHandlers() {
        // Without a container there are no reward widgets to wire.
        if (specialRewardsContainer == null) {
            return;
        }
        for (ARewardWidget widget : specialRewardsContainer.getWidgets()) {
            widget.setOnClick(this::showOfferDialog);
        }
    }
}
