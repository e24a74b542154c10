/*
 * Shows a popup that sells a skip-ads offer: a bordered panel with a banner, art, animated stars,
 * a value badge, a title plate, one reward widget, a priced buy button and an optional countdown.
 * Presenter data must be handed in before the offer data, because setData does nothing without it.
 * setData checks the offer, fills labels and art from the presenter data and binds the price to a
 * PopupOfferPurchaseController. The controller runs the purchase when the button is clicked and
 * calls back to refresh the button or close the dialog. setEmpty resets the reward and button
 * between offers.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.skipads;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.IPopupOfferDataConsumer;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPurchaseController;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SkipAdsPopupOfferDialog extends ADialog implements IPopupOfferDataConsumer<SkipAdsPopupOfferPresenterData, SimpleOfferDescriptionData>, IDataContainer<SimpleOfferDescriptionData> {

    private static final String DEFAULT_TRANSACTION_PLACEMENT = "iap";
    private static final String DEFAULT_TRANSACTION_PLACEMENT_TYPE = "skipads";
    private static final String DEFAULT_TRANSACTION_CONTEXT = "main";

    private static final Logger log = LoggerFactory.getLogger(SkipAdsPopupOfferDialog.class);

    /**
     * Holds the cost, reward payload and sku of the current offer. Its two callbacks close the
     * dialog after a successful purchase and re-apply the button state when the controller invokes
     * them.
     */
    private final PopupOfferPurchaseController purchaseController = new PopupOfferPurchaseController(
        DEFAULT_TRANSACTION_PLACEMENT,
        DEFAULT_TRANSACTION_PLACEMENT_TYPE,
        DEFAULT_TRANSACTION_CONTEXT,
        this::onPurchaseSuccess,
        this::refreshCostButtonState
    );

    private SkipAdsPopupOfferPresenterData presenterData;
    private String campaignId;
    private TimerWidget timerWidget;

    private ILabel valueMulLabel;
    private ILabel titleLabel;
    private Image skipAdsArt;

    private Container<ARewardWidget> rewardContainer;
    private JuicyCostButton costButton;

    /**
     * The close button is hidden, so onPurchaseSuccess is the dialog's own path to hiding itself.
     */
    public SkipAdsPopupOfferDialog () {
        hideCloseButton();
    }

    @Override
    protected Table constructContentWrapper() {
        return content;
    }

    @Override
    protected void constructContent(Table content) {
        // The panel is fixed at 1268 by 558 px, and the absolute pattern positions and the
        // triangle strip width are sized against this box.
        content.add(constructOfferContent()).size(1268f, 558f);
    }

    private BorderedTable constructOfferContent() {
        ILabel youWillEarnLabel = Labels.make(GameFont.STROKED_36, Color.valueOf("#6fd6ff"), I18NKeys.HURRY_NOW.getKey());
        youWillEarnLabel.setWrap(true);

        final Table valueLayer = constructBadgeLayer();
        final Table bannerLayer = constructBanner();
        final Table patternsLayer = constructPatternsLayer();
        final Table rewardButtonWrapperLayer = constructArtOverlay();
        final Table titleLayer = constructRewardSegmentWrapper();
        final Table titleLayer2 = constructTitleLayer();
        final Table bottomShadowLayer = WidgetLibrary.BOTTOM_SHADOW_LAYER(Squircle.SQUIRCLE_80_BOTTOM_SHADOW);

        BorderedTable popupPanel = new BorderedTable();
        popupPanel.setPressedScale(1f);
        popupPanel.setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#ffebda")));
        popupPanel.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#664b2a")));
        // Actors are drawn in the order they join the panel. Patterns and art go in before the
        // table cells so they sit under the banner and reward segment, while the shadow, border,
        // badge and title plate come later so they draw on top.
        popupPanel.addActor(patternsLayer);
        popupPanel.addActor(rewardButtonWrapperLayer);
        popupPanel.defaults().expand();
        popupPanel.add(bannerLayer).growX().top().colspan(2);
        popupPanel.row();
        popupPanel.add(youWillEarnLabel).width(400f).bottom().left().expand().padBottom(30f).padLeft(40f);
        popupPanel.add(titleLayer).expand().padRight(25f);
        popupPanel.addActor(bottomShadowLayer);
        // Bringing the border forward keeps it above the bottom shadow, yet the badge and title
        // plate added after it still overlap the border.
        popupPanel.bringBorderFront();
        popupPanel.addActor(valueLayer);
        popupPanel.addActor(titleLayer2);

        return popupPanel;
    }

    private Table constructRewardSegmentWrapper() {
        // The timer starts hidden and only appears once refreshTimerState finds a campaign with a
        // positive end time.
        timerWidget = TimerWidget.MAKE_HORIZONTAL(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), Color.valueOf("#e93022"));
        timerWidget.setTimeLeftLabel(I18NKeys.TIME_REMAINING.getKey());
        hideTimer();

        Table rewardButtonWrapper = constructRewardButtonWrapper();

        Table titleLayer = new Table();
        titleLayer.add(rewardButtonWrapper);
        titleLayer.row();
        titleLayer.add(timerWidget).expandX().left().width(500f).padTop(5f).padLeft(50f).padBottom(45f);
        return titleLayer;
    }

    private Table constructBanner() {
        Table bannerTop = new Table();
        bannerTop.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#f8ab3d")));

        Table bannerTriangles = constructBannerTrianglesSegment();

        Table bannerLayer = new Table();
        bannerLayer.add(bannerTop).growX().height(80f);
        bannerLayer.row();
        // The negative top pad pulls the triangle strip 20 px up into the 80 px banner bar so the
        // teeth join it without a gap.
        bannerLayer.add(bannerTriangles).padTop(-20f);

        return bannerLayer;
    }

    private Table constructRewardButtonWrapper() {
        rewardContainer = new Container<>();
        // fill makes each reward widget taken from the pool take the whole 208 by 213 px cell.
        rewardContainer.fill();

        costButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_55_20, GameFont.STROKED_40);
        costButton.setOnClick(this::startTransaction);
        // Stays hidden until setData finds a cost with a sku; refreshCostButtonState skips hidden
        // buttons.
        costButton.setVisible(false);

        Table rewardButtonWrapper = new Table();
        rewardButtonWrapper.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#e0cdc2")));
        rewardButtonWrapper.defaults().space(130f);
        rewardButtonWrapper.add(rewardContainer).size(208f, 213f).pad(19f, 26f, 16f, 0f);
        rewardButtonWrapper.add(costButton).size(360f, 213f).pad(26f, 0f, 24f, 26f);
        return rewardButtonWrapper;
    }

    private Table constructBadgeLayer() {
        valueMulLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#ffe533"));
        ILabel valueLabel = Labels.make(GameFont.STROKED_20, I18NKeys.VALUE.getKey());

        Table valueWrapper = new Table();
        valueWrapper.setBackground(Resources.getDrawable("ui-shop-value-new"));
        valueWrapper.add(valueMulLabel);
        valueWrapper.row();
        valueWrapper.add(valueLabel).padBottom(10f);

        Table valueLayer = new Table();
        valueLayer.setFillParent(true);
        // Negative top and right pads push the 206 by 208 px badge 34 px past the panel's
        // top-right corner so it overhangs the edge.
        valueLayer.add(valueWrapper).size(206f, 208f).expand().top().right().padTop(-34f).padRight(-34f);
        return valueLayer;
    }

    private Table constructArtOverlay() {
        skipAdsArt = new Image();
        skipAdsArt.setScaling(Scaling.fit);

        Table starsLayer = constructStarOverlay();

        Table artOverlay = new Table();
        artOverlay.setFillParent(true);
        // The art is anchored to the bottom-left corner and scaled to fit a 532 by 431 px box
        // without distortion.
        artOverlay.add(skipAdsArt).size(532f, 431f).expand().bottom().left();
        artOverlay.addActor(starsLayer);
        return artOverlay;
    }

    private Table constructStarOverlay() {
        AnimatedStarWidget starLeftLow = AnimatedStarWidget.make(0.06f, 0.21f, 34);
        AnimatedStarWidget starMiddleLow = AnimatedStarWidget.make(0.27f, 0.2f, 35);
        AnimatedStarWidget starRightMiddle = AnimatedStarWidget.make(0.35f, 0.25f, 35);
        AnimatedStarWidget starMiddle = AnimatedStarWidget.make(0.27f, 0.45f, 45);
        AnimatedStarWidget starLeftHigh = AnimatedStarWidget.make(0.14f, 0.55f, 35);

        Table starsLayer = new Table();
        starsLayer.setFillParent(true);
        starsLayer.addActor(starLeftLow);
        starsLayer.addActor(starMiddleLow);
        starsLayer.addActor(starRightMiddle);
        starsLayer.addActor(starMiddle);
        starsLayer.addActor(starLeftHigh);
        return starsLayer;
    }

    private Table constructPatternsLayer() {
        Image smallPattern = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-5", Color.valueOf("#d9c09c")));
        smallPattern.setScaling(Scaling.fit);
        Image largePattern = new Image(Resources.getDrawable("shop-widget-pattern", Color.valueOf("#d9c09c")));
        largePattern.setScaling(Scaling.fit);

        smallPattern.setSize(55f, 60f);
        largePattern.setSize(140f, 145f);
        // Patterns are placed in pixels from the layer's bottom-left corner. For example, the
        // large one starts at x 1130 and spans 140 px to 1270, at the right edge of the 1268 px
        // panel.
        smallPattern.setPosition(395f, 210f);
        largePattern.setPosition(1130f, 4f);

        Table patternsLayer = new Table();
        patternsLayer.setFillParent(true);
        patternsLayer.addActor(smallPattern);
        patternsLayer.addActor(largePattern);
        return patternsLayer;
    }

    private Table constructBannerTrianglesSegment() {
        Table triangles = new Table();
        triangles.defaults().size(107f, 72f);
        // Eleven full triangles at 107 px plus one 72 px half give 11 × 107 + 72 = 1249 px, just
        // under the 1268 px panel width.
        for (int i = 0; i < 11; i++) {
            triangles.add(new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-full", Color.valueOf("#f8ab3d"))));
        }
        triangles.add(new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-half", Color.valueOf("#f8ab3d")))).size(72f, 72f);
        return triangles;
    }

    private Table constructTitleLayer() {
        titleLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
        titleLabel.setAlignment(Align.center);

        Table titleWrapper = new Table();
        titleWrapper.setBackground(Resources.getDrawable("ui-header-panel"));
        titleWrapper.add(titleLabel).width(650).padLeft(120).padRight(120).padBottom(-20f);

        Table titleLayer = new Table();
        titleLayer.setFillParent(true);
        // The -90 top pad lifts the title plate above the panel's top edge so it sits over the
        // banner as a header.
        titleLayer.add(titleWrapper).expand().top().padTop(-90.0f);
        return titleLayer;
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        // no-op
    }

    @Override
    public void setPopupPresenterData(SkipAdsPopupOfferPresenterData presenterData) {
        // Only stores the data; it takes effect on the next setData call, which returns early
        // while this is null.
        this.presenterData = presenterData;
    }

    @Override
    public void setPopupCampaignId(String campaignId) {
        this.campaignId = campaignId;
        // Hiding first means a null or empty id leaves the timer off; otherwise the campaign's end
        // time is read again.
        hideTimer();
        if (campaignId != null && !campaignId.isEmpty()) {
            refreshTimerState();
        }
    }

    @Override
    public void setPopupOfferData(SimpleOfferDescriptionData data) {
        setData(data);
    }

    @Override
    protected Drawable getDialogBackground() {
        // No dialog background drawable is supplied; the bordered panel draws its own squircle
        // background.
        return null;
    }

    @Override
    public void setData(SimpleOfferDescriptionData data) {
        // Clearing first means every early return below leaves no reward widget and a disabled,
        // hidden button.
        setEmpty();

        if (data == null || presenterData == null) {
            return;
        }

        RewardPayload cardsRewardPayload = data.getRewardPayload();
        if (cardsRewardPayload == null) {
            log.error("Skip Ads popup offer has no reward payload");
            return;
        }
        if (cardsRewardPayload.getRewards().size == 0) {
            log.error("Skip Ads popup offer has empty reward payload");
            return;
        }

        // Labels and art are filled before the cost checks, so they still show when the price or
        // sku is missing.
        valueMulLabel.setText(presenterData.getSaleValue());
        titleLabel.setText(presenterData.getTitle());
        skipAdsArt.setDrawable(Resources.getDrawable(presenterData.getIconPath()));

        if (rewardContainer != null) {
            if (rewardContainer.getActor() != null) {
                // The old widget is returned to the shared pool before a new one is obtained, so
                // widgets are reused instead of piling up.
                Pooling.WIDGET_POOL.free(rewardContainer.getActor());
                rewardContainer.setActor(null);
            }
            // Only the first reward of the payload is shown; a payload of three rewards displays
            // just the first one.
            ARewardWidget widget = ARewardWidget.obtain(cardsRewardPayload.getRewards().first());
            rewardContainer.setActor(widget);
        }

        // Refreshing here picks up a campaign id that was set before the offer data arrived.
        refreshTimerState();

        Cost<ICurrency> cost = data.getCost();
        if (cost == null) {
            log.error("Skip Ads popup offer has no cost");
            costButton.disable();
            costButton.setVisible(false);
            return;
        }

        String productSku = cost.getSku();
        if (productSku == null || productSku.isEmpty()) {
            log.error("Skip Ads popup offer has no sku");
            costButton.disable();
            costButton.setVisible(false);
            return;
        }

        costButton.setCost(cost);
        // The button must be visible before refreshCostButtonState runs, because that method
        // returns early for hidden buttons.
        costButton.setVisible(true);

        // Binding hands the controller the cost, rewards, offer id, sku and button it needs to run
        // a purchase on click.
        purchaseController.bindOfferData(cost, cardsRewardPayload, data.getId(), productSku, costButton);
        refreshCostButtonState();
    }

    private void hideTimer() {
        if (timerWidget == null) {
            return;
        }
        timerWidget.stop();
        timerWidget.setVisible(false);
    }

    private void refreshTimerState() {
        if (campaignId == null || campaignId.isEmpty()) {
            hideTimer();
            return;
        }

        long campaignEndTimestampMillis = OffersManager.resolveEndTimestampMillisForCampaign(campaignId);
        // A non-positive end time, for example 0, is treated as having no end time, and the timer
        // is hidden instead of counting down.
        if (campaignEndTimestampMillis <= 0L) {
            hideTimer();
            return;
        }

        timerWidget.setUntilTimestampMode(campaignEndTimestampMillis);
        timerWidget.resume();
        timerWidget.setVisible(true);
    }

    private void startTransaction() {
        // Clicks are ignored while the controller reports that a purchase cannot start.
        if (!purchaseController.canStartPurchase()) {
            return;
        }
        purchaseController.startPurchase();
    }

    private void onPurchaseSuccess() {
        hide();
    }

    private void refreshCostButtonState() {
        // This also serves as the controller's callback, so it must tolerate being called before
        // the button exists or while it is hidden.
        if (costButton == null || !costButton.isVisible()) {
            return;
        }
        purchaseController.applyButtonState(costButton);
    }

    @Override
    public void setEmpty() {
        // Drops the previous offer's cost, rewards and sku from the controller; the labels, art
        // and timer are left as they are.
        purchaseController.clearBoundOfferData();
        if (rewardContainer != null && rewardContainer.getActor() != null) {
            Pooling.WIDGET_POOL.free(rewardContainer.getActor());
            rewardContainer.setActor(null);
        }
        if (costButton != null) {
            costButton.disable();
            costButton.setVisible(false);
        }
    }

}
