/*
 * Sells a timed profit perk through an in-app purchase of a fixed SKU. The dialog registers for
 * events when it is created. constructContent loads the "4x-profit-shop" timed perk and builds an
 * animated banner, a duration text and a purchase button, and constructContentWrapper frames them
 * with coins. show does not open while that perk is active and reveals the close button after a
 * delay. A click starts the purchase and hides the dialog, and a granted token for the SKU hides
 * it if still shown.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.events.list.billing.PurchaseTokenGrantedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.bunkerclub.XValueBannerWidget;

public class TimedProfitDialog extends ADialog implements EventListener {

    /**
     * Set in constructContent; show reads its name, so the content must be built before show runs.
     */
    private TimedPerkData perkData;
    private CostOffsetButton costButton;
    /**
     * Offer and placement are stored by show(String, OfferItemData) and read only by
     * fireAnalytics.
     */
    private ShopOffersData.OfferItemData itemData;
    private String placement;

    /**
     * Both the purchase request and the token handler use this SKU.
     */
    private final String SKU = "com.dralevia.zombieoutpost.revenue4xoffer";

    public TimedProfitDialog () {
        // Registered once for the dialog's lifetime so onPurchaseTokenGrantedEvent receives
        // billing events.
        API.get(EventModule.class).registerEventListener(this);
    }

    private void reward() {
        hide();
    }

    public void show(String placement, ShopOffersData.OfferItemData itemData) {
        // Opens first, then records the offer and placement, which are in place before
        // fireAnalytics reads them.
        show();

        this.itemData = itemData;
        this.placement = placement;

        fireAnalytics("show");
    }

    @Override
    public void show() {
        // An entry under the perk's name means it is already running, so the offer is not shown.
        if(API.get(PerkManager.class).getCurrentTemporaryPerks().containsKey(perkData.name)) {
         // already active
            return;
        }

        super.show();

        // Clearing first drops any delayed reveal left from an earlier show, so the new 1.5 second
        // delay starts fresh.
        closeButton.clearActions();
        closeButton.setVisible(false);
        closeButton.addAction(Actions.sequence(Actions.delay(1.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisible(true);
            }
        })));
    }

    @Override
    protected void constructContent(Table usableTable) {
        perkData = API.get(GameData.class).getTimedPerk("4x-profit-shop");

        Table cashierContainer = buildCashierSpineContainer();

        Table infoSegment = constructInfoSegment();

        costButton = new CostOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_36);
        costButton.setOffset(37);
        // The cost carries the SKU; the click handler reads the SKU and custom payload from it for
        // the billing request.
        Cost cost = Cost.make(Currency.IAP, 0);
        cost.setSku(SKU);
        costButton.setCost(cost);
        costButton.setOnClick(() -> {
            API.get(PlatformUtils.class).Billing().purchaseProduct(costButton.getCost().getSku(), costButton.getCost().getCustomPayloadSKU());
            fireAnalytics("click");
            // Hides right after sending the purchase request, without waiting for the token event.
            hide();
        });


        usableTable.pad(50, 40, 50, 34);
        usableTable.add(cashierContainer).size(1202, 465);
        usableTable.row();
        usableTable.add(infoSegment).growX().minHeight(230).spaceTop(27);
        usableTable.row();
        usableTable.add(costButton).size(550, 220).spaceTop(30);

        selfHide = false;
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onPurchaseTokenGrantedEvent(PurchaseTokenGrantedEvent event) {
        // Ignores tokens for other SKUs and tokens that arrive while the dialog is closed.
        if(isShown() && event.getSku().equals(SKU)) {
            reward();
        }
    }

    private Table buildCashierSpineContainer() {
        SpineActor spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("x4-global-revenue");
        spineActor.playAnimation("animation-dialog");
        spineActor.setSpineScale(1, 601, 0);

        XValueBannerWidget xValueBannerWidget = new XValueBannerWidget();
        xValueBannerWidget.getContent().padTop(20);
        xValueBannerWidget.setValue(4);
        xValueBannerWidget.setValueText(I18NKeys.GLOBAL_PROFITS_EXCL.getKey());

        Table bannerContainer = new Table();
        // Pins the 4x banner to the top right of the area it shares with the animation.
        bannerContainer.add(xValueBannerWidget).width(272).expand().top().right().padRight(4);

        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.BONE.getColor()));
        // Stacking layers the banner on top of the spine animation at the same size.
        table.stack(spineActor, bannerContainer).grow();

        return table;
    }


    private Table buildCoinsSpineContainer() {
        SpineActor spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("permanent-profit");
        spineActor.playAnimation("coins-bottom-idle");
        spineActor.setSpineScale(1, 0, -2);

        Table table = new Table();

        table.add(spineActor);

        return table;
    }


    private Table constructInfoSegment() {
        ILabel detailsLabel = Labels.make(GameFont.STROKED_36, I18NKeys.TIMED_PROFIT_X4.getKey());

        // Divides the duration and truncates to a whole number: a duration of 2880 gives 2, and
        // 2000 gives 1.
        detailsLabel.format((int) (perkData.getDuration() / 1440f));
        detailsLabel.setAlignment(Align.center);

        Table container = new Table();
        container.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.GRAY.getColor()));
        container.add(detailsLabel).grow().pad(10);

        return container;
    }


    @Override
    protected Table constructContentWrapper() {

        Image topLeftCoin = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin-half-2"));
        Image topMiddleCoin = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin-half"));
        topMiddleCoin.setOrigin(Align.center);
        // Rotated about its center so this half coin faces the other way from the one on the
        // right.
        topMiddleCoin.setRotation(180);
        Image topRightCoin = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin-half"));
        Image bottomLeftCoin = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin"));
        Image bottomRightCoin = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin"));

        Table topSegment = new Table();
        topSegment.setBackground(Resources.getDrawable("ui/ui-white-squircle-40-top", ColorLibrary.YELLOW_RED.getColor()));
        topSegment.defaults().expandY();
        topSegment.add(topLeftCoin);
        topSegment.add(topMiddleCoin).spaceLeft(238).top();
        topSegment.add(topRightCoin).spaceLeft(170).bottom();
        // Spacing and vertical alignment scatter the coins across the yellow top strip.
        topSegment.add(bottomLeftCoin).spaceLeft(200).bottom().padBottom(10);
        topSegment.add(bottomRightCoin).size(68).expandX().top().right();

        Table coinsSpineContainer = buildCoinsSpineContainer();

        Table middleSegment = new Table();
        middleSegment.setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(ColorLibrary.WHITE.getColor()));
        middleSegment.add(coinsSpineContainer).expand().bottom().fillX();

        Table content = new Table();
        content.pad(12);
        // The base dialog's title segment sits over the coin strip, and its content table over the
        // white segment, which has the coin animation at its bottom.
        content.stack(topSegment, titleSegment).height(174).growX();
        content.row();
        content.stack(middleSegment, this.content).grow();

        return content;
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.AZTEC_GOLD.getColor());
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.GRANITE_GRAY.getColor();
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.BOLD_50;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_TIMED_PROFIT_X4.getKey();
    }

    @Override
    protected void constructOverlay(Table usableTable) {
        // The close button goes in the overlay's top right corner, outside the normal content
        // flow.
        usableTable.add(closeButton).expand().top().right().padRight(36).padTop(20);
    }

    @Override
    protected void initCloseButton() {
        super.initCloseButton();
        closeButton.setStyle(OffsetButton.Style.YELLOW_BIG);
    }

    private void fireAnalytics(String status) {
        ASaveData saveData = API.get(ASaveData.class);
        // Obtained from the event module and fired only after every field is set.
        AnalyticsShopOfferEvent analyticsShopOfferEvent = API.get(EventModule.class).obtainFreeEvent(AnalyticsShopOfferEvent.class);
        analyticsShopOfferEvent.setOfferId(itemData.getName());
        String sku = itemData.getCost().getSku();
        analyticsShopOfferEvent.setSku(sku);
        // The SKU comes from the offer's cost, not from the SKU constant, so the event follows the
        // offer item passed to show.
        analyticsShopOfferEvent.setSkuGroup(OffersManager.getSkuGroup(sku));
        analyticsShopOfferEvent.setStatus(status);
        analyticsShopOfferEvent.setPlacement(placement);
        // The placement type is LTE while the save is in an LTE, and main otherwise.
        analyticsShopOfferEvent.setPlacementType(saveData.inLTE()?"LTE":"main");
        API.get(EventModule.class).fireEvent(analyticsShopOfferEvent);
    }


}
