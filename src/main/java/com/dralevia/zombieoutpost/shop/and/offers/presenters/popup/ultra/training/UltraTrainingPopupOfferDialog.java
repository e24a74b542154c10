/*
 * Shows an ultra training offer as a fixed-size bordered card with a banner, art, a value badge, a
 * title panel, one reward widget and a purchase button, and hands purchasing to a
 * PopupOfferPurchaseController. The construct methods create the widgets that setData fills later;
 * setData uses the labels, art and button without null checks, so content must be built before it
 * runs. Presenter data must be set through setPopupPresenterData before setPopupOfferData or
 * setData, which return early while it is null. setData always starts with setEmpty, then checks
 * the reward payload, cost and sku, and binds the controller and shows the button only when all
 * pass.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.ultra.training;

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
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UltraTrainingPopupOfferDialog extends ADialog
        implements IPopupOfferDataConsumer<UltraTrainingPopupOfferPresenterData, SimpleOfferDescriptionData>,
        IDataContainer<SimpleOfferDescriptionData> {

    /**
     * Passed to the purchase controller in the order placement, placement type, context, which is
     * not the order declared here.
     */
    private static final String DEFAULT_TRANSACTION_PLACEMENT = "iap";
    private static final String DEFAULT_TRANSACTION_CONTEXT = "main";
    private static final String DEFAULT_TRANSACTION_PLACEMENT_TYPE = "ultratraining";

    private static final Logger log = LoggerFactory.getLogger(UltraTrainingPopupOfferDialog.class);

    // Data
    private UltraTrainingPopupOfferPresenterData presenterData;
    private SimpleOfferDescriptionData descriptionData;

    // Widgets
    private Container<ARewardWidget> rewardContainer;
    private JuicyCostButton costButton;
    private ILabel titleLabel;
    private ILabel valueMulLabel;
    private Image offerArt;
    /**
     * Created with the field so its callbacks exist before any data arrives: a successful purchase
     * hides the dialog, and state changes re-run refreshCostButtonState.
     */
    private final PopupOfferPurchaseController purchaseController =
            new PopupOfferPurchaseController(
                    DEFAULT_TRANSACTION_PLACEMENT,
                    DEFAULT_TRANSACTION_PLACEMENT_TYPE,
                    DEFAULT_TRANSACTION_CONTEXT,
                    this::onPurchaseSuccess,
                    this::refreshCostButtonState
            );

    public UltraTrainingPopupOfferDialog() {
        hideCloseButton();
    }

    @Override
    protected Table constructContentWrapper() {
        // Returns the inherited content table itself, so no separate wrapper is built.
        return content;
    }

    @Override
    protected void constructTitleSegment(Table table) {
        // Ultra training popup has its own title placement in the bordered offer view.
    }

    @Override
    protected Drawable getDialogBackground() {
        // No dialog drawable is supplied; the visible card background is the BorderedTable
        // squircle set in constructOfferContent.
        return null;
    }

    @Override
    protected void constructContent(Table table) {
        // The whole card is fixed at 1268 by 558; the absolute pattern positions and the banner
        // width are laid out against this size.
        table.add(constructOfferContent()).size(1268, 558);
    }

    /**
     * Builds every layer first, then adds them in a set order because children draw in the order
     * added: patterns behind the banner and reward row, then the bottom shadow and art, then
     * bringBorderFront is called, and the badge and title are added last so they draw over
     * everything before them.
     */
    private BorderedTable constructOfferContent() {
        Table badgeLayer = constructBadgeLayer();
        Table artOverlay = constructArtOverlay();
        Table titleLayer = constructTitleLayer();
        Table rewardSegmentWrapper = constructRewardSegmentWrapper();
        Table banner = constructBanner();
        Table patternsLayer = constructPatternsLayer();
        Table bottomShadow = WidgetLibrary.BOTTOM_SHADOW_LAYER(Squircle.SQUIRCLE_80_BOTTOM_SHADOW);

        BorderedTable offerContent = new BorderedTable();
        offerContent.setPressedScale(1f);
        offerContent.setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#ffebda")));
        offerContent.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#664b2a")));

        offerContent.addActor(patternsLayer);

        offerContent.add(banner).growX().top();
        offerContent.row();
        // expand gives this cell the space under the banner and right() pins the reward panel to
        // its right edge, leaving the lower left to the art overlay.
        offerContent.add(rewardSegmentWrapper).padRight(17).padBottom(35).right().expand();

        offerContent.addActor(bottomShadow);
        offerContent.addActor(artOverlay);
        offerContent.bringBorderFront();

        offerContent.addActor(badgeLayer);
        offerContent.addActor(titleLayer);

        return offerContent;
    }

    private Table constructRewardSegmentWrapper() {
        Table rewardButtonWrapper = constructRewardButtonWrapper();

        Table rewardSegment = new Table();
        rewardSegment.add(rewardButtonWrapper);
        return rewardSegment;
    }

    /**
     * An 80-high orange strip with the triangle row beneath it; padTop -20 pulls the triangles up
     * by 20 so they overlap the strip.
     */
    private Table constructBanner() {
        Table bannerTop = new Table();
        bannerTop.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#f8ab3d")));

        Table trianglesSegment = constructBannerTrianglesSegment();

        Table banner = new Table();
        banner.add(bannerTop).growX().height(80);
        banner.row();
        banner.add(trianglesSegment).padTop(-20);

        return banner;
    }

    private Table constructRewardButtonWrapper() {
        // fill makes the pooled reward widget take the whole 208 by 213 cell.
        rewardContainer = new Container<>();
        rewardContainer.fill();

        costButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_55_20, GameFont.STROKED_40);
        // Clicks go through startTransaction, and the button stays hidden until setData finds a
        // cost with a sku.
        costButton.setOnClick(this::startTransaction);
        costButton.setVisible(false);

        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#e0cdc2")));
        table.defaults().space(130);
        table.add(rewardContainer).size(208, 213).pad(19, 26, 16, 0);
        table.add(costButton).size(360, 213).pad(26, 0, 24, 26);
        return table;
    }

    private Table constructBadgeLayer() {
        valueMulLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#ffe533"));
        ILabel valueLabel = Labels.make(GameFont.STROKED_20, I18NKeys.VALUE.getKey());

        Table badge = new Table();
        badge.setBackground(Resources.getDrawable("ui-shop-value-new"));
        badge.add(valueMulLabel);
        badge.row();
        badge.add(valueLabel).padBottom(10);

        Table badgeLayer = new Table();
        badgeLayer.setFillParent(true);
        // Negative top and right pads of 34 push the 206 by 208 badge past the card's top right
        // corner; its upper label receives the sale value in setData.
        badgeLayer.add(badge).size(206, 208).expand().top().right().padTop(-34).padRight(-34);

        return badgeLayer;
    }

    private Table constructArtOverlay() {
        // Starts with no drawable; setData supplies the icon named by the presenter data, and
        // Scaling.fit keeps its aspect ratio inside the 486 by 455 cell.
        offerArt = new Image();
        offerArt.setScaling(Scaling.fit);
        Table starOverlay = constructStarOverlay();

        Table artOverlay = new Table();
        artOverlay.setFillParent(true);
        artOverlay.add(offerArt).size(486, 455).expand().bottom().left().padBottom(20);
        artOverlay.addActor(starOverlay);

        return artOverlay;
    }

    private Table constructStarOverlay() {
        AnimatedStarWidget star0 = AnimatedStarWidget.make(0.06f, 0.21f, 34);
        AnimatedStarWidget star1 = AnimatedStarWidget.make(0.27f, 0.20f, 35);
        AnimatedStarWidget star2 = AnimatedStarWidget.make(0.35f, 0.25f, 35);
        AnimatedStarWidget star3 = AnimatedStarWidget.make(0.27f, 0.45f, 45);
        AnimatedStarWidget star4 = AnimatedStarWidget.make(0.14f, 0.55f, 35);

        // The five stars are free actors on a fill-parent table, so no cells lay them out and they
        // sit over the art.
        Table starOverlay = new Table();
        starOverlay.setFillParent(true);
        starOverlay.addActor(star0);
        starOverlay.addActor(star1);
        starOverlay.addActor(star2);
        starOverlay.addActor(star3);
        starOverlay.addActor(star4);
        return starOverlay;
    }

    /**
     * Decorative shapes tinted #d9c09c and placed at fixed coordinates on a fill-parent layer
     * instead of in cells.
     */
    private Table constructPatternsLayer() {
        Image patternImage0 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-5", Color.valueOf("#d9c09c")));
        patternImage0.setScaling(Scaling.fit);
        Image patternImage1 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-4", Color.valueOf("#d9c09c")));
        patternImage1.setScaling(Scaling.fit);
        Image patternImage2 = new Image(Resources.getDrawable("shop-widget-pattern", Color.valueOf("#d9c09c")));
        patternImage1.setScaling(Scaling.fit);

        patternImage0.setSize(45, 50);
        patternImage1.setSize(55, 50);
        patternImage2.setSize(140, 145);

        patternImage0.setPosition(395, 225);
        patternImage1.setPosition(875, 40);
        patternImage2.setPosition(1124, 4);

        Table patternsLayer = new Table();
        patternsLayer.setFillParent(true);
        patternsLayer.addActor(patternImage0);
        patternsLayer.addActor(patternImage1);
        patternsLayer.addActor(patternImage2);
        return patternsLayer;
    }

    private Table constructBannerTrianglesSegment() {
        Table triangles = new Table();
        triangles.defaults().size(107, 72);

        // Eleven full triangles 107 wide plus one half triangle 72 wide make a row 11 times 107
        // plus 72, which is 1249 wide.
        for (int i = 0; i < 11; i++) {
            triangles.add(
                    new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-full", Color.valueOf("#f8ab3d")))
            );
        }

        triangles.add(
                new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-half", Color.valueOf("#f8ab3d")))
        ).size(72, 72);

        return triangles;
    }

    private Table constructTitleLayer() {
        titleLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
        titleLabel.setAlignment(Align.center);

        Table titlePanel = new Table();
        titlePanel.setBackground(Resources.getDrawable("ui-header-panel"));
        titlePanel.add(titleLabel).width(650).padLeft(120).padRight(120).padBottom(-20);

        Table titleLayer = new Table();
        titleLayer.setFillParent(true);
        // padTop -90 lifts the title panel 90 above the card's top edge.
        titleLayer.add(titlePanel).expand().top().padTop(-90);
        return titleLayer;
    }

    @Override
    public void setData(SimpleOfferDescriptionData descriptionData) {
        // Resetting first means any early return below leaves no reward widget, a hidden disabled
        // button and no offer bound in the controller.
        setEmpty();

        // Without presenter data the labels and art can't be filled, so setPopupPresenterData has
        // to come first.
        if (descriptionData == null || presenterData == null) {
            return;
        }

        this.descriptionData = descriptionData;

        RewardPayload rewardPayload = descriptionData.getRewardPayload();
        if (rewardPayload == null) {
            log.error("Ultra training popup offer has no reward payload");
            return;
        }

        // Only the first reward is shown, so a payload of three rewards still shows just one; an
        // empty payload is rejected because first() would have no element to return.
        if (rewardPayload.getRewards().size == 0) {
            log.error("Ultra training popup offer has empty reward payload");
            return;
        }

        // Text and art are filled before the cost checks, so they stay visible even if the button
        // is then hidden for a missing cost or sku.
        valueMulLabel.setText(presenterData.getSaleValue());
        titleLabel.setText(presenterData.getTitle());
        offerArt.setDrawable(Resources.getDrawable(presenterData.getIconPath()));

        // Any widget already held is returned to the widget pool before a new one is obtained, so
        // pooled widgets aren't lost when data changes.
        if (rewardContainer != null) {
            if (rewardContainer.getActor() != null) {
                Pooling.WIDGET_POOL.free(rewardContainer.getActor());
                rewardContainer.setActor(null);
            }
            ARewardWidget rewardWidget = ARewardWidget.obtain(rewardPayload.getRewards().first());
            rewardContainer.setActor(rewardWidget);
        }

        Cost<ICurrency> cost = descriptionData.getCost();
        if (cost == null) {
            log.error("Ultra training popup offer has no cost");
            costButton.disable();
            costButton.setVisible(false);
            return;
        }

        // A cost with a null or empty sku is treated like no cost: the offer stays visible but
        // can't be bought from this dialog.
        String sku = cost.getSku();
        if (sku == null || sku.isEmpty()) {
            log.error("Ultra training popup offer has no sku");
            costButton.disable();
            costButton.setVisible(false);
            return;
        }

        costButton.setCost(cost);
        costButton.setVisible(true);
        // Binding happens only after every check passes, and refreshCostButtonState then applies
        // the controller's current state to the newly shown button.
        purchaseController.bindOfferData(cost, rewardPayload, descriptionData.getId(), sku, costButton);
        refreshCostButtonState();
    }

    @Override
    public void setPopupPresenterData(UltraTrainingPopupOfferPresenterData presenterData) {
        // Only stored; it takes effect on the next setData call.
        this.presenterData = presenterData;
    }

    @Override
    public void setPopupOfferData(SimpleOfferDescriptionData data) {
        // Delegates so both entry points share the same reset and checks.
        setData(data);
    }

    /**
     * Click handler of the cost button; the rest of the purchase flow is left to the controller.
     */
    private void startTransaction() {
        // Only start when the controller allows a new purchase.
        if (!purchaseController.canStartPurchase()) {
            return;
        }
        purchaseController.startPurchase();
    }

    private void onPurchaseSuccess() {
        // Success callback from the purchase controller.
        hide();
    }

    /**
     * Also the controller's state callback; a hidden or not yet built button is skipped, so state
     * is never applied to a button that setData left hidden.
     */
    private void refreshCostButtonState() {
        // Re-apply the purchase controller's state to the visible cost button.
        if (costButton != null && costButton.isVisible()) {
            purchaseController.applyButtonState(costButton);
        }
    }

    @Override
    public void setEmpty() {
        // Clears the controller binding first, then frees the pooled widget and hides the button;
        // the null checks let this run before the widgets are built.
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
