/*
 * Builds and drives a popup dialog that sells a permanent profit boost. It stacks a bordered panel
 * from decoration, art, stars, shadow and a header title, then fills them from presenter data and
 * an offer description. setData does nothing beyond clearing while presenterData is null, so
 * setPopupPresenterData has to be called before the offer data arrives. setData checks cost, SKU
 * and reward payload, binds them to a PopupOfferPurchaseController and shows the cost button.
 * Clicks go through that controller, whose two callbacks hide the dialog after a successful
 * purchase and reapply the button state.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.permanent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.IRunningLabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.IPopupOfferDataConsumer;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPurchaseController;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements both consumer interfaces so that popup offer data and generic container data take the
 * same setData path.
 */
public class PermanentProfitPopupOfferDialog extends ADialog
    implements IPopupOfferDataConsumer<PermanentProfitPopupOfferPresenterData, SimpleOfferDescriptionData>, IDataContainer<SimpleOfferDescriptionData> {

    private static final Logger log = LoggerFactory.getLogger(PermanentProfitPopupOfferDialog.class);
    /**
     * Created in constructOfferContent and null until then, which is why refreshCostButtonState
     * and setEmpty check it for null.
     */
    private JuicyCostButton costButton;
    private Image permanentArt;
    private IRunningLabel titleLabel;

    private static final String DEFAULT_TRANSACTION_PLACEMENT_TYPE = "permanent";
    private static final String DEFAULT_TRANSACTION_PLACEMENT = "iap";
    private static final String DEFAULT_TRANSACTION_CONTEXT = "main";
    /**
     * One controller per dialog instance, with callbacks bound to this dialog. Arguments go in the
     * order placement, placement type, then context, so the two constant names appear swapped
     * compared with their declaration order.
     */
    private final PopupOfferPurchaseController purchaseController = new PopupOfferPurchaseController(
        DEFAULT_TRANSACTION_PLACEMENT,
        DEFAULT_TRANSACTION_PLACEMENT_TYPE,
        DEFAULT_TRANSACTION_CONTEXT,
        this::onPurchaseSuccess,
        this::refreshCostButtonState
    );

    /**
     * Set by setPopupPresenterData and supplies the title and icon path; while it is null, setData
     * shows nothing.
     */
    private PermanentProfitPopupOfferPresenterData presenterData;

    public PermanentProfitPopupOfferDialog() {
        // Hides the base dialog's close button; the only hide call in this class comes after a
        // successful purchase.
        hideCloseButton();
    }

    @Override
    protected void constructTitleSegment(Table table) {
        //not needed
    }

    @Override
    protected Drawable getDialogBackground() {
        // No dialog background drawable; the visible frame is the squircle-backed panel built in
        // constructOfferContent.
        return null;
    }

    @Override
    protected Table constructContentWrapper() {
        // Returns the inherited content table instead of a new wrapper, so constructContent adds
        // straight into it.
        return content;
    }

    @Override
    protected void constructContent(Table contentWrapper) {
        BorderedTable content = constructOfferContent();

        // Fixed 1315 x 675 panel; the absolute pattern positions and the 817 x 447 art box are
        // laid out against this size.
        contentWrapper.add(content).size(1315, 675);
    }

    private BorderedTable constructOfferContent() {
        costButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_40);
        costButton.setOnClick(this::startTransaction);
        // Starts hidden and is shown only by setData once cost, SKU and reward payload all pass
        // their checks.
        costButton.setVisible(false);

        Table titleLayer = constructTitleLayer();
        Table bgLayer = constructBackgroundDecorationLayer();
        Table descriptionSegment = constructDescriptionSegment();
        Table artLayer = constructArtOverlay();

        Image popupShadowImg = new Image(Resources.getDrawable("popup-shadow", Color.valueOf("#551c0038")));
        Table shadowLayer = new Table();
        shadowLayer.setFillParent(true);
        shadowLayer.add(popupShadowImg).growX().expandY().bottom();

        BorderedTable contentTable = new BorderedTable();
        contentTable.setPressedScale(1);
        contentTable.setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#ffebda")));
        contentTable.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#664b2a")));

        // The free fill-parent layers are added first, in the order background, art with stars,
        // then shadow, so they draw beneath the description and button that are added as cells
        // afterwards.
        contentTable.addActor(bgLayer);
        contentTable.addActor(artLayer);
        contentTable.addActor(shadowLayer);

        // Bottom padding of 47 and right padding of 35, with 32 spacing, pin the description block
        // and the cost button to the lower-right corner, one above the other.
        contentTable.pad(0, 0, 47, 35).defaults().space(32);
        contentTable.add(descriptionSegment).height(158).expand().right().bottom();
        contentTable.row();
        contentTable.add(costButton).size(378, 179).expandX().right();

        contentTable.bringBorderFront();
        // Added last, after bringBorderFront, so the header layer draws above every other child of
        // the panel.
        contentTable.addActor(titleLayer);

        return contentTable;
    }

    private Table constructArtOverlay() {
        permanentArt = new Image();
        permanentArt.setScaling(Scaling.fit);

        Table starLayer = constructStarOverlay();

        Table additionalArtLayer = new Table();
        additionalArtLayer.setFillParent(true);
        // Anchored bottom-left in an 817 x 447 box with fit scaling, so icon art of any aspect
        // ratio stays inside that box.
        additionalArtLayer.add(permanentArt).size(817, 447).expand().left().bottom().padTop(7);
        additionalArtLayer.addActor(starLayer);

        return additionalArtLayer;
    }

    private Table constructStarOverlay() {
        AnimatedStarWidget animatedStar1 = AnimatedStarWidget.make(0.06f, 0.21f, 34);
        AnimatedStarWidget animatedStar2 = AnimatedStarWidget.make(0.27f, 0.20f, 35);
        AnimatedStarWidget animatedStar3 = AnimatedStarWidget.make(0.35f, 0.25f, 35);
        AnimatedStarWidget animatedStar4 = AnimatedStarWidget.make(0.255f, 0.43f, 45);
        AnimatedStarWidget animatedStar5 = AnimatedStarWidget.make(0.52f, 0.12f, 35);

        Table starLayer = new Table();
        starLayer.setFillParent(true);
        starLayer.addActor(animatedStar1);
        starLayer.addActor(animatedStar2);
        starLayer.addActor(animatedStar3);
        starLayer.addActor(animatedStar4);
        starLayer.addActor(animatedStar5);
        return starLayer;
    }

    private Table constructDescriptionSegment() {
        // Text comes from a fixed localization key, so the description is the same for every
        // offer; only the title and art vary with presenter data.
        IRunningLabel descriptionLabel = Labels.makeRunning(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.DOUBLE_PROFIT_FOREVER.getKey());

        Image profitIcon = new Image(Resources.getDrawable("ui-profit-icon"));
        profitIcon.setScaling(Scaling.fit);

        Table descriptionTable = new Table();
        descriptionTable.pad(50, 30, 50, 30).defaults().space(15);
        descriptionTable.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#00000025")));

        descriptionTable.add(profitIcon).size(87, 85);
        descriptionTable.add(descriptionLabel).width(655);

        return descriptionTable;
    }

    private Table constructBackgroundDecorationLayer() {
        Image banner = new Image(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#f8ab3d")));
        Table trianglesSegment = constructBannerTrianglesSegment();
        Table patterns = constructPatternsLayer();

        Table decorationLayer = new Table();
        decorationLayer.setFillParent(true);
        // A 115-high rounded-top banner spans the panel width, with the same-coloured triangle row
        // placed directly beneath it.
        decorationLayer.add(banner).height(115).growX();
        decorationLayer.row();
        decorationLayer.add(trianglesSegment).expandY().top();
        decorationLayer.addActor(patterns);

        return decorationLayer;
    }

    private Table constructPatternsLayer() {
        Image trianglePattern = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-5", Color.valueOf("#d9c09c")));
        trianglePattern.setScaling(Scaling.fit);
        Image cirlesPattern = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-4", Color.valueOf("#d9c09c")));
        cirlesPattern.setScaling(Scaling.fit);
        Image starsPattern = new Image(Resources.getDrawable("shop-widget-pattern", Color.valueOf("#d9c09c")));
        starsPattern.setScaling(Scaling.fit);

        trianglePattern.setSize(55, 60);
        cirlesPattern.setSize(75, 60);
        starsPattern.setSize(140, 145);

        // Absolute positions in the layer's coordinates, which depend on the fixed panel size set
        // in constructContent.
        trianglePattern.setPosition(265, 400);
        cirlesPattern.setPosition(830, 165);
        starsPattern.setPosition(1175, 4);

        Table patternLayer = new Table();
        patternLayer.setFillParent(true);
        patternLayer.addActor(trianglePattern);
        patternLayer.addActor(cirlesPattern);
        patternLayer.addActor(starsPattern);
        return patternLayer;
    }

    private Table constructBannerTrianglesSegment() {
        Table trinagleTable = new Table();
        trinagleTable.defaults().size(112, 72);

        // Eleven full triangles 112 wide plus one half triangle 66 wide give 11 × 112 + 66 = 1298
        // units, just under the 1315 panel width.
        for (int i = 0; i < 11; i++) {
            Image bgFullTriangle = new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-full", Color.valueOf("#f8ab3d")));
            trinagleTable.add(bgFullTriangle);
        }

        Image bgHalfTriangle = new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-half", Color.valueOf("#f8ab3d")));
        trinagleTable.add(bgHalfTriangle).size(66, 72);

        return trinagleTable;
    }

    private Table constructTitleLayer() {
        titleLabel = Labels.makeRunning(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), "");
        titleLabel.setAlignment(Align.center);

        Table titleTable = new Table();
        titleTable.setBackground(Resources.getDrawable("ui-header-panel"));
        // The negative bottom padding lets the label extend 20 units below the header panel's own
        // layout bounds.
        titleTable.add(titleLabel).width(650).padLeft(120).padRight(120).padBottom(-20);

        Table titleLayer = new Table();
        titleLayer.setFillParent(true);
        // padTop(-90) lifts the header 90 units above the panel's top edge.
        titleLayer.add(titleTable).expand().top().padTop(-90);

        return titleLayer;
    }

    @Override
    public void setPopupPresenterData(PermanentProfitPopupOfferPresenterData presenterData) {
        this.presenterData = presenterData;
    }

    @Override
    public void setPopupOfferData(SimpleOfferDescriptionData offerData) {
        setData(offerData);
    }

    @Override
    public void setData(SimpleOfferDescriptionData offerData) {
        // Resets first, so every early return below leaves the button hidden and disabled and the
        // controller's previous binding cleared.
        setEmpty();

        // Returns right after the reset when either piece is missing; the title and art keep
        // whatever they showed before, since setEmpty does not clear them.
        if (offerData == null || presenterData == null) return;

        titleLabel.setText(presenterData.getTitle());
        permanentArt.setDrawable(Resources.getDrawable(presenterData.getIconPath()));

        Cost<ICurrency> cost = offerData.getCost();
        // Each of the three checks logs, disables and hides the button, then returns before
        // binding; the title and art set above stay in place.
        if (cost == null) {
            log.error("Permanent profit popup offer has no cost");
            costButton.disable();
            costButton.setVisible(false);
            return;
        }

        String sku = cost.getSku();
        if (sku == null || sku.isEmpty()) {
            log.error("Permanent profit popup offer has no sku");
            costButton.disable();
            costButton.setVisible(false);
            return;
        }

        RewardPayload rewardPayload = offerData.getRewardPayload();
        if (rewardPayload == null) {
            log.error("Permanent profit popup offer has no reward payload");
            costButton.disable();
            costButton.setVisible(false);
            return;
        }

        costButton.setCost(cost);
        // Made visible before the state refresh because refreshCostButtonState skips hidden
        // buttons.
        costButton.setVisible(true);
        purchaseController.bindOfferData(cost, rewardPayload, offerData.getId(), sku, costButton);
        refreshCostButtonState();
    }

    private void startTransaction() {
        // A purchase starts only when the controller allows it; otherwise the click is ignored.
        if (!purchaseController.canStartPurchase()) return;
        purchaseController.startPurchase();
    }

    private void onPurchaseSuccess() {
        // Runs as the controller's success callback and closes the popup.
        hide();
    }

    private void refreshCostButtonState() {
        // Skips the update before the button exists and while it is hidden, so a controller
        // refresh does not touch a button that setData or setEmpty has hidden.
        if (costButton != null && costButton.isVisible()) {
            purchaseController.applyButtonState(costButton);
        }
    }

    @Override
    public void setEmpty() {
        // Clears the controller's binding even when the button has not been created yet; the
        // button itself is touched only once it exists.
        purchaseController.clearBoundOfferData();
        if (costButton != null) {
            costButton.disable();
            costButton.setVisible(false);
        }
    }
}
