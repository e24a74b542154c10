/*
 * Sells a permanent doubling of profits as an in-app purchase in a shop dialog, and reports show
 * and click events to analytics. The base dialog calls the overridden construct hooks to build a
 * header of coins behind the title, and a body holding a cashier animation, an x2 banner, an info
 * label and a pulsing buy button, all stacked over a white panel with a coin animation at its
 * bottom. The public show method stores the offer data and placement that fireAnalytics reads, so
 * it must run before the buy button can be pressed.
 */
package com.dralevia.zombieoutpost.ui.dialogs.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ShopData;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.TransactionManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.EasyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.bunkerclub.XValueBannerWidget;

public class PermanentProfitX2Dialog extends ADialog {

    /**
     * Set by show. fireAnalytics reads its name and cost SKU on every event, so it must be
     * non-null before any event fires.
     */
    private ShopData.OfferItemData itemData;
    /**
     * Placement passed to show and copied into each analytics event. The purchase itself tags the
     * transaction with "main_game" instead.
     */
    private String placement;

    @Override
    protected void constructContent(Table content) {
        Table buildContainer = buildCashierSpineContainer();

        Table infoSegment = constructInfoSegment();

        // The amount is zero because the purchase click reads only the SKU attached on the next
        // line, not the amount.
        Cost purchaseCost = Cost.make(Currency.IAP, 0);
        purchaseCost.setSku("com.dralevia.zombieoutpost.permanent2xoffer");

        EasyCostButton purchaseButton = new EasyCostButton(EasyOffsetButton.Style.GREEN_HUGE, GameFont.BOLD_40);
        purchaseButton.setCost(purchaseCost);
        purchaseButton.setSize(443, 230);
        // The click tags the transaction placement, starts the store purchase for the button's
        // SKU, logs "click" while itemData is still set, then closes the dialog.
        purchaseButton.setOnClick(() -> {
            PlatformUtils platformUtils = API.get(PlatformUtils.class);

            TransactionManager transactionManager = API.get(TransactionManager.class);

            transactionManager.setPlacement("main_game");
            platformUtils.Billing().purchaseProduct(purchaseButton.getCost().getSku());
            fireAnalytics("click");
            hide();
        });

        MiscUtils.pulseActor(purchaseButton, 0.03F, 0.7F);

        // libGDX order is top, left, bottom, right, so the content gets 50 above and below, 40 on
        // the left and 34 on the right.
        content.pad(50, 40, 50, 34);
        content.add(buildContainer).size(1202, 465);

        content.row();
        content.add(infoSegment).growX().minHeight(230).spaceTop(27);
        content.row();
        // The cell is sized from the 443x230 set above, because a Table cell otherwise lays out by
        // the actor's preferred size and ignores setSize.
        content.add(purchaseButton).size(purchaseButton.getWidth(), purchaseButton.getHeight()).spaceTop(30);
    }

    /**
     * Builds the top card: the cashier animation with the x2 banner pinned over it, on a
     * bone-coloured squircle.
     */
    private Table buildCashierSpineContainer() {
        SpineActor cashierSpine = new SpineActor();
        cashierSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        cashierSpine.setFromAssetRepository("permanent-profit");
        cashierSpine.playAnimation("animation-dialog");
        cashierSpine.setSpineScale(1, 601, 0);

        XValueBannerWidget xValueBannerWidget = new XValueBannerWidget();
        xValueBannerWidget.getContent().padTop(20);
        xValueBannerWidget.setValue(2);
        xValueBannerWidget.setValueText(I18NKeys.GLOBAL_PROFITS_EXCL.getKey());

        Table overlayTable = new Table();
        // expand with top and right pushes the 272-wide banner into the upper-right corner of its
        // stack layer.
        overlayTable.add(xValueBannerWidget).width(272).expand().top().right().padRight(4);

        Table container = new Table();
        container.setBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.BONE.getColor()));
        // stack draws the animation first and the banner table over it, with both filling the
        // container.
        container.stack(cashierSpine, overlayTable).grow();
        return container;
    }

    /**
     * Builds the bottom coin animation. Its only caller is constructContentWrapper.
     */
    private Table buildCoinsSpineContainer() {
        SpineActor coinSpine = new SpineActor();
        coinSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        coinSpine.setFromAssetRepository("permanent-profit");
        coinSpine.playAnimation("coins-bottom-idle");
        coinSpine.setSpineScale(1, 0, -2);

        Table container = new Table();
        container.add(coinSpine);
        return container;
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        // Assigns the inherited titleLabel and titleLabelCell fields so the base dialog can still
        // reach the label and its cell.
        titleLabel = Labels.make(GameFont.STROKED_40, getTitleFontColor());
        titleLabel.setText(getDialogTitle());
        titleLabelCell = titleSegment.add(titleLabel).pad(50);
    }

    private Table constructInfoSegment() {
        ILabel infoLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.GRAY_MID.getColor(), I18NKeys.DOUBLE_YOUR_PROFITS_FOREVER.getKey());
        // Centring applies inside the growing cell, so wrapped text stays centred across the full
        // segment width.
        infoLabel.setAlignment(Align.center);

        Table infoSegment = new Table();
        infoSegment.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.GRAY.getColor()));
        infoSegment.add(infoLabel).grow().pad(10);

        return infoSegment;
    }

    /**
     * Replaces the base wrapper with two rows. The 174-high header stacks the coin strip under
     * titleSegment, and the body stacks the white coin panel under content. Both inherited tables
     * must already exist when this runs.
     */
    @Override
    protected Table constructContentWrapper() {
        Image coinTopLeft = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin-half-2"));
        Image coinTopMiddle = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin-half"));
        coinTopMiddle.setOrigin(Align.center);
        coinTopMiddle.setRotation(180);
        Image coinTopMiddle2 = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin-half"));
        Image coinTopRight = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin"));
        Image coinTopRight2 = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin"));

        Table coinContainer = new Table();
        coinContainer.setBackground(Resources.getDrawable("ui/ui-white-squircle-40-top", ColorLibrary.YELLOW_RED.getColor()));

        // Every coin cell expands vertically to the header height, which lets top and bottom place
        // each coin at the upper or lower edge.
        coinContainer.defaults().expandY();
        coinContainer.add(coinTopLeft);
        coinContainer.add(coinTopMiddle).spaceLeft(238).top();
        coinContainer.add(coinTopMiddle2).spaceLeft(170).bottom();
        coinContainer.add(coinTopRight).spaceLeft(200).bottom().padBottom(10);
        // expandX takes the leftover width, so the last coin sits flush with the right edge.
        coinContainer.add(coinTopRight2).size(68).expandX().top().right();

        Table coinsSpineContainer = buildCoinsSpineContainer();

        Table coinSpineContainer = new Table();
        coinSpineContainer.setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(ColorLibrary.WHITE.getColor()));
        // Anchors the coin animation to the bottom of the body and stretches it horizontally,
        // behind the content stacked above it.
        coinSpineContainer.add(coinsSpineContainer).expand().bottom().fillX();

        Table contentWrapper = new Table();
        contentWrapper.pad(12);

        contentWrapper.stack(coinContainer, titleSegment).height(174).growX();
        contentWrapper.row();
        contentWrapper.stack(coinSpineContainer, content).grow();

        return contentWrapper;
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.AZTEC_GOLD.getColor());
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected FontSize getTitleFontSize() {
        return FontSize.SIZE_50;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_PERMANENT_PROFIT_X2.getKey();
    }

    @Override
    protected void constructOverlay(Table contentOverlayWrapper) {
        // Places the close button in the top-right corner of the overlay, inset 36 from the right
        // and 20 from the top.
        contentOverlayWrapper.add(closeButton).expand().top().right().padRight(36).padTop(20);
    }

    @Override
    protected void initCloseButton() {
        // The base implementation creates closeButton first, so the style can only be replaced
        // after it.
        super.initCloseButton();
        closeButton.setStyle(EasyOffsetButton.Style.YELLOW_BIG);
    }

    /**
     * For example, show("shop", data) logs status "show" with placement "shop". A later purchase
     * click logs "click" with the same placement and offer.
     */
    public void show(String placement, ShopData.OfferItemData itemData) {
        super.show();

        this.itemData = itemData;
        this.placement = placement;
        fireAnalytics("show");
    }

    /**
     * Fills a pooled event taken from EventModule with the offer name, SKU, SKU group, status and
     * placement, then fires it. The placement type is "LTE" when the save data reports inLTE and
     * "main" otherwise. The SKU here comes from itemData's cost, not from the button's cost.
     */
    private void fireAnalytics(String status) {
        ASaveData asaveData = API.get(ASaveData.class);
        AnalyticsShopOfferEvent event = API.get(EventModule.class).obtainFreeEvent(AnalyticsShopOfferEvent.class);
        event.setOfferId(itemData.getName());
        String sku = itemData.getCost().getSku();
        event.setSku(sku);
        event.setSkuGroup(ShopManager.getSkuGroup(sku));
        event.setStatus(status);
        event.setPlacement(placement);
        event.setPlacementType(asaveData.inLTE() ? "LTE" : "main");
        API.get(EventModule.class).fireEvent(event);
    }
}
