/*
 * Shows a starter-pack offer card with an optional looping Spine animation overlay and a live
 * countdown to the campaign's end. `initialize` copies the style colour and spine name from the
 * presenter data into fields, then calls the superclass. The card builder and art overlay hooks
 * read those fields. The countdown is recomputed after every `setData` and on every `act` frame.
 * When it first reaches zero, the campaign is handed to the campaign manager for re-evaluation,
 * and this happens only once.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.ANotchShopPackOfferWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;

public class StarterPackWidget extends ANotchShopPackOfferWidget<StarterPackOfferPresenterData> {
    private Color styleColor = ColorLibrary.WHITE.getColor();
    private String spineName = "";
    /**
     * Set on the first expiry and never cleared, so the campaign is evaluated at most once per
     * widget even though `act` keeps reaching zero every frame afterwards.
     */
    private boolean expirationHandled;

    @Override
    public void initialize(StarterPackOfferPresenterData data) {
        // With null data the defaults stay in place: a white style and an empty spine name, which
        // means no overlay.
        if (data != null) {
            styleColor = data.getStyleColor();
            spineName = data.getSpineName();
        }
        super.initialize(data);
        // Raises the card's minimum height to 670, but only if the superclass has created the card
        // cell.
        if (cardCell != null) {
            cardCell.minHeight(670f);
        }
    }

    @Override
    public void setData(AOfferDescriptionData data) {
        super.setData(data);
        updateRemainingTime();
    }

    @Override
    protected void assembleCardLayout() {
        super.assembleCardLayout();
        if (contentSegmentCell != null) {
            contentSegmentCell.right();
        }
        bringArtOverlayToFront();
    }

    @Override
    protected void configurePackWidget(AShopPackOfferWidget.Builder builder) {
        builder.styleColor(styleColor)
                .backgroundColor(ColorLibrary.WHITE.getColor());
    }

    @Override
    protected Color getRewardWrapperBackgroundColor() {
        return Color.valueOf("#dccbc1");
    }

    @Override
    protected Table constructArtOverlay() {
        // A null or empty spine name yields no overlay at all, so null is returned.
        if (spineName == null || spineName.isEmpty()) {
            return null;
        }
        SpineActor spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository(spineName);
        spineActor.playAnimation("animation");
        spineActor.setSpineScale(1.30f, 325, 10);

        Table table = new Table();
        table.add(spineActor).grow().left().top();
        return table;
    }

    @Override
    protected String getOfferTitleText() {
        return presenterData != null ? presenterData.getTitle() : "";
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updateRemainingTime();
    }

    private void updateRemainingTime() {
        if (descriptionLabel == null || campaignId == null || campaignId.isEmpty()) {
            return;
        }
        long endTimestamp = OffersManager.resolveEndTimestampMillisForCampaign(campaignId);
        // A non-positive end time is treated as no known deadline, and the label keeps whatever
        // text it had.
        if (endTimestamp <= 0L) {
            return;
        }
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        long now = platformUtils.Misc().currentTimeMillis();
        // Whole seconds left, clamped at zero. With the end 90,500 ms away this gives 90. With 999
        // ms left, integer division gives 0, which already triggers expiry. A past end gives a
        // negative value that is clamped to 0.
        int secondsLeft = Math.max(0, (int) ((endTimestamp - now) / 1000L));
        descriptionLabel.setText(MiscUtils.formatSeconds(secondsLeft));
        if (secondsLeft <= 0) {
            handleExpiration();
        }
    }

    private void handleExpiration() {
        if (expirationHandled) {
            return;
        }
        // The flag is set before the lookups, so a missing campaign id or missing campaign data
        // still stops later frames from retrying.
        expirationHandled = true;
        if (campaignId == null || campaignId.isEmpty()) {
            return;
        }
        OfferCampaignData data = OffersManager.getCampaignData(campaignId);
        if (data == null) {
            return;
        }
        OffersManager.get().getCampaignManager().evaluate(data);
    }
}
