/*
 * Shop card for a power-up offer, built on the notch pack widget: a large icon and a
 * level-and-rarity line for the special gear reward, a value badge, a banner with triangles,
 * decorative patterns and a row of reward widgets. The base class drives construction through the
 * overridden hooks. refreshContentSegment fills the shared reward lists and updates the gear icon
 * and label made in initialize. The description label is reused as a countdown to the campaign
 * end, refreshed when data or the campaign changes and on every frame. When it reaches zero, the
 * campaign is evaluated once.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.powerup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearPayload;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.ANotchShopPackOfferWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class PowerUpGearShopOfferWidget extends ANotchShopPackOfferWidget<PowerUpShopOfferPresenterData> {

    private Image gearIcon;
    private ILabel gearLevelLabel;
    /**
     * Set on the first expiry so that the campaign is evaluated at most once per widget. The shown
     * code never resets it.
     */
    private boolean expirationHandled;

    @Override
    public void initialize(PowerUpShopOfferPresenterData presenterData) {
        // Created before super.initialize because constructArtOverlay and refreshContentSegment
        // use these fields without a null check.
        gearIcon = new Image();
        gearIcon.setScaling(Scaling.fit);

        // refreshContentSegment later fills this key's placeholders through format, with the level
        // and the translated rarity name.
        gearLevelLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f9cd1b"), I18NKeys.LV_X_RARITY.getKey());

        super.initialize(presenterData);

        // Applies the presenter's card height to the cell the base class made for the card.
        if (cardCell != null) {
            cardCell.height(presenterData.getCardHeight());
        }
    }

    @Override
    protected void assembleCardLayout() {
        super.assembleCardLayout();

        // Runs after the base layout, so these paddings and spacings replace its values.
        card.pad(35, 38, 53, 63);
        contentSegmentCell.spaceTop(34);
        costButtonCell.spaceTop(16);

        if (contentSegment != null) {
            contentSegmentCell.right().bottom();
        }
    }

    @Override
    protected Table constructArtOverlay() {
        Image bgOverlay = new Image(Resources.getDrawable("bg-1"));
        bgOverlay.setScaling(Scaling.fit);

        Table artRoot = new Table();
        artRoot.setFillParent(true);
        // artRoot is added with addActor on top of the background art. Its bottom pad of 65 lifts
        // the icon and label, and the negative pads let the icon and the background overhang the
        // bottom and left edges.
        artRoot.pad(0, 25, 65, 0);
        artRoot.add(gearIcon).size(435, 400).expand().bottom().left().padBottom(-25);
        artRoot.row();
        artRoot.add(gearLevelLabel).expandX().left().padLeft(125);

        Table bgRoot = new Table();
        bgRoot.setFillParent(true);
        bgRoot.add(bgOverlay).size(800, 525).expand().bottom().left().padBottom(8).padLeft(-129);
        bgRoot.addActor(artRoot);

        return bgRoot;
    }

    @Override
    protected String getOfferTitleText() {
        return (presenterData != null) ? presenterData.getTitle() : "";
    }

    @Override
    protected void configurePackWidget(AShopPackOfferWidget.Builder builder) {
        // Without presenter data the builder keeps whatever settings it already holds.
        if (presenterData == null) {
            return;
        }

        builder.backgroundColor(presenterData.getBackgroundColor())
                .rewardWidth(172)
                .rewardHeight(178)
                .titleDecorationLayout(constructTitleDecorationLayout())
                .bottomDecorationLayout(new Table());
    }

    @Override
    protected Table constructValueBadgeLayer(String salePercentageText) {
        ILabel saleValue = Labels.make(GameFont.STROKED_36, Color.valueOf("#8ceb2f"));
        saleValue.setText(salePercentageText);

        ILabel saleValueDescription = Labels.make(GameFont.STROKED_20, I18NKeys.VALUE.getKey());

        Table saleValueTextLayer = new Table();
        saleValueTextLayer.setBackground(Resources.getDrawable("ui-hero-pack-badge"));
        saleValueTextLayer.add(saleValue);
        saleValueTextLayer.row();
        saleValueTextLayer.add(saleValueDescription).padBottom(10);

        Table badgeRoot = new Table();
        badgeRoot.setFillParent(true);
        // The 215-pixel square badge is pinned to the top-right corner, and the negative pads push
        // it 35 pixels past both edges.
        badgeRoot.add(saleValueTextLayer).size(215, 215).expand().top().right().padTop(-35).padRight(-35);

        return badgeRoot;
    }

    @Override
    protected Table constructContentDecorationLayout() {
        Image p3_1 = new Image(Resources.getDrawable("ui-offer-power-bg-pattern-3"));
        p3_1.setScaling(Scaling.fit);

        Image p3_2 = new Image(Resources.getDrawable("ui-offer-power-bg-pattern-3"));
        p3_1.setScaling(Scaling.fit);

        Image p4_1 = new Image(Resources.getDrawable("ui-offer-power-bg-pattern-4"));
        p3_2.setScaling(Scaling.fit);

        Image p4_2 = new Image(Resources.getDrawable("ui-offer-power-bg-pattern-4"));
        p3_2.setScaling(Scaling.fit);

        Image p5 = new Image(Resources.getDrawable("permanent-profit-widget-pattern", Color.valueOf("#d9c09c")));
        p4_1.setScaling(Scaling.fit);

        // Positions are absolute pixels from the layer's bottom-left corner. As free actors, the
        // table's layout neither moves nor resizes them.
        p3_1.setSize(40, 68);
        p3_2.setSize(40, 67);
        p4_1.setSize(35, 40);
        p4_2.setSize(30, 40);
        p5.setSize(140, 145);

        p3_1.setPosition(544, 90);
        p3_2.setPosition(584, 105);
        p4_1.setPosition(1265, 225);
        p4_2.setPosition(1300, 210);
        p5.setPosition(1213, 3);

        Table bg2Layer = new Table();
        bg2Layer.setFillParent(true);
        bg2Layer.addActor(p3_1);
        bg2Layer.addActor(p3_2);
        bg2Layer.addActor(p4_1);
        bg2Layer.addActor(p4_2);
        bg2Layer.addActor(p5);

        return bg2Layer;
    }

    @Override
    protected Table constructTitleDecorationLayout() {
        Color decorationColor = presenterData.getDecorationColor();

        Image bannerLayer = new Image(Squircle.SQUIRCLE_80_TOP.getDrawable(decorationColor));

        Table trianglesSegment = constructBannerTrianglesSegment();

        Table thisBannerLayer = new Table();
        // The banner band is 155 pixels high, and the triangle row sits straight beneath it at the
        // top of the remaining height.
        thisBannerLayer.add(bannerLayer).growX().height(155);
        thisBannerLayer.row();
        thisBannerLayer.add(trianglesSegment).expandY().top();

        return thisBannerLayer;
    }

    private Table constructBannerTrianglesSegment() {
        Table trianglesSegment = new Table();
        trianglesSegment.defaults().size(115, 72);

        // Eleven full triangles 115 wide plus a half 74 wide make 11*115+74 = 1339 pixels across.
        for (int i = 0; i < 11; i++) {
            Image triangleFull = new Image(
                    Resources.getDrawable("ui-offer-trio-bg-triangle-full", presenterData.getDecorationColor())
            );
            trianglesSegment.add(triangleFull);
        }

        Image triangleHalf = new Image(
                Resources.getDrawable("ui-offer-trio-bg-triangle-half", presenterData.getDecorationColor())
        );
        trianglesSegment.add(triangleHalf).size(74, 72);

        return trianglesSegment;
    }

    @Override
    public void setData(AOfferDescriptionData offerDescriptionData) {
        super.setData(offerDescriptionData);
        // Refreshing right after new data shows the countdown without waiting for the next frame.
        updateRemainingTime();
    }

    @Override
    public void setCampaignId(String campaignId) {
        super.setCampaignId(campaignId);
        updateRemainingTime();
    }

    /**
     * Called each frame, so the label counts down as time passes and expiry is noticed within a
     * frame.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        updateRemainingTime();
    }

    @Override
    protected void refreshContentSegment() {
        if (contentSegment == null) {
            return;
        }

        // The segment is emptied and loses its background first, so a null payload leaves it blank
        // instead of showing old rewards.
        contentSegment.clearChildren();
        contentSegment.setBackground((Drawable) null);

        if (payload == null) {
            return;
        }

        // The shared lists are cleared before refilling so that repeated refreshes do not
        // duplicate rewards.
        specialRewards.clear();
        remainingRewards.clear();

        for (ARewardPayload reward : payload.getRewards()) {
            if (reward.isSpecial()) {
                // Each special reward overwrites the gear icon, so with several of them the last
                // one's icon shows. All of them still go into the row.
                gearIcon.setDrawable(reward.getIcon());
                specialRewards.add(reward);

                if (reward instanceof MilitaryGearPayload) {
                    MilitaryGear gear = ((MilitaryGearPayload) reward).getItem();
                    CharSequence rarityName = API.get(Localization.class).getTranslatedKey(gear.getRarity().getTitle());
                    // The level is shown one higher than stored: a stored level 0 reads as 1.
                    gearLevelLabel.format(gear.getLevel() + 1, rarityName);
                }
                continue;
            }

            remainingRewards.add(reward);
        }

        WidgetsContainer row = WidgetsContainer.makeHorizontal();
        row.reserveCells(false);
        // Each reward cell uses the configured reward width and height, with 12 pixels between
        // cells.
        row.defaults().size(getRewardWidth(), getRewardHeight()).space(12f);

        // Special rewards come first in the row and are drawn without their special styling.
        for (ARewardPayload specialReward : specialRewards) {
            ARewardWidget widget = ARewardWidget.obtain(specialReward);
            widget.makeTouchdownConsumable();
            widget.setDrawSpecial(false);
            row.add(widget);
        }

        for (ARewardPayload reward : remainingRewards) {
            ARewardWidget widget = ARewardWidget.obtain(reward);
            widget.makeTouchdownConsumable();
            row.add(widget);
        }

        contentSegment.pad(17, 20, 17, 20);
        contentSegment.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));
        contentSegment.add(row);
        contentSegment.right();
    }

    private void updateRemainingTime() {
        // With no description label or no campaign id there is nothing to update.
        if (descriptionLabel == null || campaignId == null || campaignId.isEmpty()) {
            return;
        }

        long endTimestampMillis = OffersManager.resolveEndTimestampMillisForCampaign(campaignId);
        // A non-positive end timestamp is taken as no end, and the label is left unchanged.
        if (endTimestampMillis <= 0) {
            return;
        }

        long nowMillis = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        // Integer division truncates, and the result is clamped at zero. With 4500 ms left this
        // gives 4 seconds; 2500 ms past the end gives -2, which becomes 0.
        int remainingSeconds = Math.max(0, (int) ((endTimestampMillis - nowMillis) / 1000L));
        descriptionLabel.setText(MiscUtils.formatSeconds(remainingSeconds));

        if (remainingSeconds <= 0) {
            // Reached on every update while the countdown is at zero. The flag in handleExpiration
            // stops repeat evaluations.
            handleExpiration();
        }
    }

    private void handleExpiration() {
        if (expirationHandled) {
            return;
        }
        // The flag is set before the checks, so a missing campaign id or missing campaign data
        // also ends further attempts.
        expirationHandled = true;

        if (campaignId == null || campaignId.isEmpty()) {
            return;
        }

        OfferCampaignData campaignData = OffersManager.getCampaignData(campaignId);
        if (campaignData == null) {
            return;
        }

        // Once the time is up, the campaign manager evaluates the campaign's data.
        OffersManager.get().getCampaignManager().evaluate(campaignData);
    }
}
