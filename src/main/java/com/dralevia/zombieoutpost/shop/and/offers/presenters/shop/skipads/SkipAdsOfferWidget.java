/*
 * Builds a shop offer card from two inputs: presenter data (title, sale value, icon, colors,
 * height) and description data (cost, reward payload). Each time presenter data is set, every
 * child widget is created anew and assembled into a bordered card 1350 wide. Description data then
 * fills the cost button and a single reward slot. A countdown appears only while the campaign id
 * resolves to a positive end timestamp. It is checked again whenever presenter data, description
 * data or the campaign id changes. Pressing the cost button calls startTransaction.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.skipads;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class SkipAdsOfferWidget extends ANewShopWidget<SkipAdsOfferPresenterData> {

    private ILabel titleLabel;
    /**
     * Created empty by constructBadgeLayer; the sale value text is written into it only in
     * onPresenterDataSet.
     */
    private ILabel valueMulLabel;
    private Table content;
    private BorderedTable card;
    private Shadow shadow;
    private Table badgeLayer;
    private JuicyCostButton costButton;
    /**
     * Holds at most one widget taken from the widget pool. It is freed back to the pool before it
     * is replaced.
     */
    private Container<ARewardWidget<?>> rewardContainer;
    /**
     * Starts hidden, and only refreshTimerState makes it visible.
     */
    private TimerWidget timerWidget;

    /**
     * initComponents must run first because assembleCardLayout reads the card, content and badge
     * layer that it creates. Without presenter data, the card cell keeps only its fixed width and
     * gets no height.
     */
    @Override
    protected void onPresenterDataSet(SkipAdsOfferPresenterData presenterData) {
        initComponents();
        assembleCardLayout();

        clearChildren();
        add(card).width(1350);

        if (presenterData != null) {
            getCell(card).height(presenterData.getCardHeight());
            valueMulLabel.setText(presenterData.getSaleValue());
            titleLabel.setText(presenterData.getTitle());
        }
        // The timer widget is a new instance after every rebuild, so its state has to be applied
        // again from the current campaign id.
        refreshTimerState();
    }

    /**
     * Returns null unless the description data is a SimpleOfferDescriptionData, which also covers
     * the case where it has not been set yet.
     */
    public RewardPayload getRewardPayload() {
        if (!(descriptionData instanceof SimpleOfferDescriptionData)) return null;
        return ((SimpleOfferDescriptionData) descriptionData).getRewardPayload();
    }

    /**
     * May run before the components exist, so each widget reference is null-checked; those fields
     * are assigned only while onPresenterDataSet builds the card.
     */
    @Override
    protected void onDescriptionDataSet(AOfferDescriptionData descriptionData) {
        Cost<ICurrency> cost = getCost();
        if (costButton != null && cost != null) {
            costButton.setCost(cost);
        }
        refreshTimerState();

        // The old reward widget goes back to the pool first, so repeated calls neither keep pooled
        // widgets attached nor show a stale reward.
        if (rewardContainer != null && rewardContainer.getActor() != null) {
            Pooling.WIDGET_POOL.free(rewardContainer.getActor());
            rewardContainer.setActor(null);
        }

        RewardPayload payload = getRewardPayload();
        // Only the first reward of the payload is shown, and an empty reward list leaves the slot
        // empty.
        if (payload != null && payload.getRewards().size != 0 && rewardContainer != null) {
            ARewardWidget<?> rewardWidget = ARewardWidget.obtain(payload.getRewards().first());
            rewardContainer.setActor(rewardWidget);
        }
    }

    private void initComponents() {
        card = new BorderedTable() {
            @Override
            protected void drawBackground(Batch batch, float x, float y, float height) {
                // The shadow is drawn inside the card's own background pass, so it sits beneath
                // the card. The shadow field is read only at draw time, which is why it can be
                // assigned after the card.
                shadow.drawShadow(batch, x, y, height);
                super.drawBackground(batch, x, y, height);
            }
        };

        // Created after the card because its constructor takes the card.
        shadow = new Shadow(card, Squircle.SQUIRCLE_80.getDrawable(Color.BLACK), 180f, 20f);

        Table bottomShadowLayer = WidgetLibrary.BOTTOM_SHADOW_LAYER(Squircle.SQUIRCLE_80_BOTTOM_SHADOW);

        titleLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor());
        titleLabel.setText(presenterData != null ? presenterData.getTitle() : "");

        ILabel hurryNowLabel = Labels.make(GameFont.STROKED_40, Color.valueOf("#6fd6ff"), I18NKeys.HURRY_NOW.getKey());
        hurryNowLabel.setWrap(true);

        badgeLayer = constructBadgeLayer();

        Table banner = constructBanner();

        Table patternsLayer = constructPatternsLayer();

        Table artOverlay = constructArtOverlay();

        Table rewardWrapper = constructRewardSegmentWrapper();

        // Children draw in insertion order. The pattern and art layers are added first, so they
        // sit behind the banner, label and reward cells. The bottom shadow layer is added last, so
        // it draws over all of them. Layers added with addActor are not table cells and size
        // themselves through setFillParent.
        content = new Table();
        Table materialWrapper = content;
        materialWrapper.addActor(patternsLayer);
        materialWrapper.addActor(artOverlay);
        materialWrapper.defaults().expand();
        // The first row holds the banner across both columns. The second row holds the hurry-now
        // label at the bottom left and the cost-and-reward block to its right.
        materialWrapper.add(banner).growX().top().colspan(2);
        materialWrapper.row();
        materialWrapper.add(hurryNowLabel).padBottom(50).padLeft(90).width(400).bottom().left().expand();
        materialWrapper.add(rewardWrapper).expand().padBottom(120).padRight(62);

        materialWrapper.addActor(bottomShadowLayer);
    }

    private Table constructRewardSegmentWrapper() {
        timerWidget = TimerWidget.MAKE_HORIZONTAL(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), Color.valueOf("#e93022"));
        timerWidget.setTimeLeftLabel(I18NKeys.TIME_REMAINING.getKey());
        // The timer stays hidden until refreshTimerState finds a campaign end time.
        hideTimer();
        Table costButtonWrapper = constructRewardButtonWrapper();

        Table wrapper = new Table();
        wrapper.add(costButtonWrapper);
        wrapper.row();
        wrapper.add(timerWidget).expandX().left().width(500).padTop(20).padLeft(50);

        return wrapper;
    }

    @Override
    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
        refreshTimerState();
    }

    private void refreshTimerState() {
        // The timer is hidden when there is no widget yet, when there is no campaign id, or when
        // the resolved end time is zero or negative. For example, an empty campaign id hides it
        // without querying OffersManager.
        if (timerWidget == null || campaignId == null || campaignId.isEmpty()) {
            hideTimer();
            return;
        }

        long targetMillis = OffersManager.resolveEndTimestampMillisForCampaign(campaignId);
        if (targetMillis <= 0L) {
            hideTimer();
            return;
        }

        // Counts down to the absolute end timestamp. resume is called because hideTimer stops the
        // widget.
        timerWidget.setUntilTimestampMode(targetMillis);
        timerWidget.resume();
        timerWidget.setVisible(true);
    }

    private void hideTimer() {
        if (timerWidget == null) return;
        timerWidget.stop();
        timerWidget.setVisible(false);
    }

    private Table constructRewardButtonWrapper() {
        rewardContainer = new Container<>();
        rewardContainer.fill();

        costButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_55_20, GameFont.STROKED_40);
        costButton.addListener(UIUtils.getTouchdownConsumeListener());
        // When getCost returns null here, onDescriptionDataSet sets the cost later.
        Cost<ICurrency> cost = getCost();
        if (cost != null) {
            costButton.setCost(cost);
        }
        costButton.setOnClick(this::startTransaction);

        Table wrapper = new Table();
        wrapper.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#e0cdc2")));
        // The 130 spacing separates the 208 by 213 reward slot from the 360 by 213 cost button on
        // the rounded backing.
        wrapper.defaults().space(130);
        wrapper.add(rewardContainer)
                .size(208, 213)
                .pad(19, 26, 16, 0);
        wrapper.add(costButton)
                .size(360, 213)
                .pad(26, 0, 24, 26);
        return wrapper;
    }

    private Table constructArtOverlay() {
        String iconDrawableName = presenterData.getIconPath();

        // Scaling.fit keeps the art's aspect ratio inside the fixed 606 by 527 cell.
        Image artImage = new Image(Resources.getDrawable(iconDrawableName), Scaling.fit);

        Table starWrapper = constructStarOverlay();

        Table wrapper = new Table();
        wrapper.setFillParent(true);

        // Anchored bottom-left, with a padBottom of -20 so the art extends 20 below the cell edge.
        wrapper.add(artImage)
                .size(606, 527)
                .expand()
                .bottom()
                .left()
                .padBottom(-20);

        // Added after the art image, so the stars draw on top of it.
        wrapper.addActor(starWrapper);

        return wrapper;
    }

    private Table constructStarOverlay() {
        AnimatedStarWidget starWidget1 = AnimatedStarWidget.make(0.06f, .21f, 34);
        AnimatedStarWidget starWidget2 = AnimatedStarWidget.make(0.27f, .20f, 35);
        AnimatedStarWidget starWidget3 = AnimatedStarWidget.make(0.35f, .25f, 35);
        AnimatedStarWidget starWidget4 = AnimatedStarWidget.make(0.27f, .45f, 45);
        AnimatedStarWidget starWidget5 = AnimatedStarWidget.make(0.14f, .55f, 35);

        // The stars are added as loose actors, not cells, so the table layout does not position
        // them.
        Table wrapper = new Table();
        wrapper.setFillParent(true);
        wrapper.addActor(starWidget1);
        wrapper.addActor(starWidget2);
        wrapper.addActor(starWidget3);
        wrapper.addActor(starWidget4);
        wrapper.addActor(starWidget5);

        return wrapper;
    }

    private Table constructPatternsLayer() {
        // All three patterns share one tint, fit inside fixed sizes and sit at absolute
        // coordinates, because addActor children are not laid out by the table. For example,
        // pattern4 at x 1270 with width 75 reaches x 1345, just inside the 1350 card width.
        Image pattern5 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-5", Color.valueOf("#d9c09c")));
        pattern5.setScaling(Scaling.fit);
        Image pattern4 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-4", Color.valueOf("#d9c09c")));
        pattern4.setScaling(Scaling.fit);
        Image pattern3 = new Image(Resources.getDrawable("permanent-profit-widget-pattern", Color.valueOf("#d9c09c")));
        pattern3.setScaling(Scaling.fit);

        pattern5.setSize(55, 60);
        pattern4.setSize(75, 60);
        pattern3.setSize(140, 145);

        pattern5.setPosition(700, 50);
        pattern4.setPosition(1270, 220);
        pattern3.setPosition(1205, 3);

        Table wrapper = new Table();
        wrapper.setFillParent(true);
        wrapper.addActor(pattern5);
        wrapper.addActor(pattern4);
        wrapper.addActor(pattern3);
        return wrapper;
    }

    private Table constructBadgeLayer() {
        // The local variable shadows the field. Assigning it to the field lets onPresenterDataSet
        // write the sale value into this label later.
        ILabel valueMulLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#ffe533"));
        this.valueMulLabel = valueMulLabel;
        ILabel valueLabel = Labels.make(GameFont.STROKED_20, I18NKeys.VALUE.getKey());

        Table saleValue = new Table();
        saleValue.setBackground(Resources.getDrawable("ui-shop-value-new"));
        saleValue.add(valueMulLabel);
        saleValue.row();
        saleValue.add(valueLabel).padBottom(10);

        Table wrapper = new Table();
        wrapper.setFillParent(true);
        // Negative pads push the 206 by 208 badge 28 above the top edge and 12 past the right edge
        // of the card.
        wrapper.add(saleValue).size(206, 208).expand().top().right().padTop(-28).padRight(-12);
        return wrapper;
    }

    private Table constructBannerTrianglesSegment() {
        Table trianglesTable = new Table();
        trianglesTable.defaults().size(115, 72);
        // Eleven full triangles at 115 wide plus one half triangle at 78 give 11 × 115 + 78 =
        // 1343, close to the card's 1350 width.
        for (int i = 0; i < 11; i++) {
            trianglesTable.add(new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-full", getDecorationColor())));
        }
        trianglesTable.add(new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-half", getDecorationColor())))
                .size(78, 72);

        return trianglesTable;
    }

    private Table constructBanner() {
        Table titleTable = new Table();
        // The title strip and the triangles below it both use the decoration color.
        titleTable.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(getDecorationColor()));
        titleTable.add(titleLabel).expandX().padTop(20);

        Table trianglesTable = constructBannerTrianglesSegment();

        Table banner = new Table();
        banner.add(titleTable).growX().height(115);
        banner.row();
        banner.add(trianglesTable);

        return banner;
    }

    private void assembleCardLayout() {
        card.clearChildren();
        card.setBackground(Squircle.SQUIRCLE_80.getDrawable(getBackgroundColor()));
        card.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#2d1d1a")));
        card.setPressedScale(0.98f);
        card.add(content).grow();
        // Called after the content is added and before the badge layer. The badge layer is added
        // later, so it is drawn after the border.
        card.bringBorderFront();
        card.addActor(badgeLayer);
    }

    /**
     * Both color getters fall back to white when no presenter data is set.
     */
    private Color getBackgroundColor() {
        return presenterData != null ? presenterData.getBackgroundColor() : ColorLibrary.WHITE.getColor();
    }

    private Color getDecorationColor() {
        return presenterData != null ? presenterData.getDecorationColor() : ColorLibrary.WHITE.getColor();
    }
}
