/*
 * Builds and runs the Bunker Club subscription purchase dialog, which has a one-time "get now"
 * reward segment, a "claim every day" segment and a pulsing purchase button for the subscription
 * SKU. Rewards are rebuilt from BunkerClubData on every show. The get-now segment is taken out of
 * its cell while the subscription is active. Analytics go through fireEvent: showAndFireAnalytics
 * records the placement and arms a flag so that the first purchase click sends one more event for
 * that placement, and hide disarms the flag. The dialog listens for subscription purchase
 * completion and closes itself, and the sparks created in show are removed again in hide.
 */
package com.dralevia.zombieoutpost.ui.dialogs.shop.bunkerclub;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.events.list.billing.PurchaseSubscriptionCompleteEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.BunkerClubData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.SubscriptionManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.ui.buttons.EasyCostButtonWithPreviousCost;
import com.dralevia.zombieoutpost.ui.dialogs.SettingsDialog;
import com.dralevia.zombieoutpost.ui.entities.SparkUIEntity;
import com.dralevia.zombieoutpost.ui.widgets.bunkerclub.ABunkerClubWidget;
import com.dralevia.zombieoutpost.ui.widgets.bunkerclub.BunkerAdTicketsWidget;
import com.dralevia.zombieoutpost.ui.widgets.bunkerclub.BunkerSegmentWidget;
import com.dralevia.zombieoutpost.ui.widgets.bunkerclub.XValueBannerWidget;

public class BunkerClubPurchaseDialog extends BunkerClubDialog implements EventListener {
    private BunkerSegmentWidget getNowSegment;
    private BunkerSegmentWidget claimEveryDaySegment;
    private XValueBannerWidget xValueBannerWidget;
    /**
     * Keeping this cell lets show empty it (actor null) for active subscribers and put the segment
     * back otherwise, without rebuilding the content table.
     */
    private Cell<BunkerSegmentWidget> getNowCell;
    private SparkUIEntity getNowSpark;
    private SparkUIEntity claimEverydaySpark;
    /**
     * Placement of the last analytics event, reused by the purchase button's click event.
     */
    private String placement;
    /**
     * True from showAndFireAnalytics until the first purchase click or hide, so a click reports at
     * most one analytics event per showing.
     */
    private boolean fireAnalytics;
    /**
     * Both side tables are replaced on every show; ad-ticket rewards go to the left one, all other
     * repeat rewards to the right one.
     */
    private Table leftSideRewards;
    private Table rightSideRewards;

    @Override
    protected void constructContent(Table content) {
        // Registering here is what lets onPurchaseSubscriptionCompleteEvent close the dialog once
        // a purchase finishes.
        API.get(EventModule.class).registerEventListener(this);

        getNowSegment = new BunkerSegmentWidget(I18NKeys.GET_NOW.getKey());
        getNowSegment.getContent().padTop(14).padBottom(36);
        claimEveryDaySegment = new BunkerSegmentWidget(I18NKeys.CLAIM_EVERY_DAY.getKey());
        claimEveryDaySegment.getContent().padTop(20).padLeft(30).padRight(30).padBottom(30);
        // The click handler reads the SKU back from this button, so the purchase always targets
        // the subscription product given here.
        EasyCostButtonWithPreviousCost purchase = new EasyCostButtonWithPreviousCost(
                "com.dralevia.zombieoutpost.bunkersociety", GameFont.BOLD_36, 1000);
        purchase.setSize(408, 215);
        MiscUtils.pulseActor(purchase, 0.03f, 0.7f);
        // The click event reuses the placement stored by the last fireEvent call, and the flag is
        // cleared first so repeated clicks don't report again.
        purchase.setOnClick(() -> {
            if (fireAnalytics) {
                fireAnalytics = false;
                fireEvent(placement, "click");
            }
            // The transaction placement is set before the billing request and is fixed to
            // main_game, whatever placement the analytics used.
            API.get(TransactionManager.class).setPlacement("main_game");
            API.get(PlatformUtils.class).Billing().purchaseProduct(purchase.getSku(), null);
        });

        super.constructContent(content);

        // The grid has three rows: get-now segment, claim-every-day segment, then the purchase
        // button.
        content.pad(5, 40, 30, 30).defaults().space(30);
        getNowCell = content.add(getNowSegment).growX();
        content.row();
        content.add(claimEveryDaySegment).growX();
        content.row();
        // The button cell takes the fixed 408x215 size set above, with extra space above it.
        content.add(purchase).size(purchase.getWidth(), purchase.getHeight()).spaceTop(50f);
    }

    @Override
    protected Table constructBottomSegment() {
        Table bottomSegment = super.constructBottomSegment();
        // Only on iOS is a second row with privacy-policy and EULA links appended; on other
        // platforms the base segment is returned unchanged.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            ILabel gdprPriv = Labels.make(GameFont.BOLD_22, ColorLibrary.WHITE.getColor(),
                    I18NKeys.GDPR_PRIVACY_POLICY.getKey());
            ILabel gdprEula = Labels.make(GameFont.BOLD_22, ColorLibrary.WHITE.getColor(),
                    I18NKeys.GDPR_TERMS_EULA.getKey());

            PressableTable privPolicy = new PressableTable();
            privPolicy.add(gdprPriv);

            privPolicy.setOnClick(() -> {
                // The privacy link reuses the settings dialog's own handler rather than opening a
                // page here.
                SettingsDialog settingsDialog = GameUI.getDialog(SettingsDialog.class);
                settingsDialog.onPrivacyPolicyClicked();
            });

            PressableTable eulaPolicy = new PressableTable();
            eulaPolicy.add(gdprEula);

            eulaPolicy.setOnClick(() -> {
                // The EULA link opens a fixed external page through the platform URL navigator.
                API.get(PlatformUtils.class).UrlNavigator().navigateToUrl("https://www.apple.com/legal/internet-services/itunes/dev/stdeula/");
            });

            Table privacyPolicy = new Table();
            privacyPolicy.defaults().space(30);
            privacyPolicy.add(privPolicy);

            privacyPolicy.add(eulaPolicy);

            bottomSegment.row();
            bottomSegment.add(privacyPolicy);
            return bottomSegment;
        }
        return bottomSegment;
    }

    @Override
    protected void constructOverlay(Table overlay) {
        // The banner always shows the value 10 at the top left; the close button shares the
        // overlay row at the top right.
        xValueBannerWidget = new XValueBannerWidget(FontSize.SIZE_40, 290, 26, true, 220);
        xValueBannerWidget.setValue(10);

        overlay.add(xValueBannerWidget).fillY().expand().top().left().padLeft(55);
        overlay.add(closeButton).expand().top().right().pad(20).padTop(18);
    }

    @Override
    protected Table constructContentBackground() {
        Image gemsBackground = new Image(Resources.getDrawable("ui/ui-bunker-pile-of-gems"));
        Table bunkerBackground = new Table();

        // A white fill covers the content area, and the gem image is pinned to its bottom at 235
        // px high across the full width.
        bunkerBackground.setBackground(Resources.getDrawable("ui/ui-white-pixel", ColorLibrary.WHITE.getColor()));
        bunkerBackground.add(gemsBackground).expand().bottom().height(235).growX();

        return bunkerBackground;
    }

    @Override
    public void show() {
        super.show();

        xValueBannerWidget.flutter();

        SubscriptionManager subscriptionManager = API.get(SubscriptionManager.class);
        SubscriptionManager.SubscriptionStatus subscriptionStatus = subscriptionManager.getSubscriptionStatus("com.dralevia.zombieoutpost.bunkersociety");
        // Any status other than ACTIVE shows the get-now segment; for an active subscription the
        // cell is emptied, so the one-time rewards are not offered again.
        if (subscriptionStatus != SubscriptionManager.SubscriptionStatus.ACTIVE) {
            getNowCell.setActor(getNowSegment);
        } else {
            getNowCell.setActor(null);
        }

        BunkerClubData bunkerClubData = GameData.get().getBunkerClubData();
        RewardPayload getNowPayload = bunkerClubData.getFirstPayload();
        // Clearing before re-adding stops repeated shows from stacking duplicate reward widgets.
        getNowSegment.getContent().clearChildren();
        for (ARewardPayload reward : getNowPayload.getRewards()) {
            addGetNowReward(reward);
        }

        RewardPayload claimEveryDayPayload = bunkerClubData.getRepeatPayload();
        Table claimEveryDayContent = claimEveryDaySegment.getContent();
        claimEveryDayContent.clearChildren();
        // addClaimEveryDayReward writes into these fields, so they must be created and attached
        // before the loop runs.
        leftSideRewards = new Table();
        rightSideRewards = new Table();
        claimEveryDayContent.add(leftSideRewards);
        claimEveryDayContent.add(rightSideRewards).grow();
        for (ARewardPayload reward : claimEveryDayPayload.getRewards()) {
            addClaimEveryDayReward(reward);
        }
        // Layout has to run before the sparks are placed, because their positions come from the
        // segments' laid-out width and height.
        layout();
        // One spark sits 100 px in and 90 px below the top of the get-now segment; the other sits
        // 200 px from the right and 70 px below the top of the daily segment.
        this.getNowSpark = SparkUIEntity.show(getNowSegment, 100f, getNowSegment.getHeight() - 90f, true);
        this.claimEverydaySpark = SparkUIEntity.show(claimEveryDaySegment, claimEveryDaySegment.getWidth() - 200f,
                claimEveryDaySegment.getHeight() - 70f, false);
    }

    public void showAndFireAnalytics(String placement, String status) {
        // show runs first so the content is built. The flag is then armed so that the next
        // purchase click reports a click event for this placement.
        show();
        fireAnalytics = true;
        fireEvent(placement, status);
    }

    private void fireEvent(String placement, String status) {
        ASaveData pdata = API.get(ASaveData.class);

            // Stored so the purchase button's click handler can report the same placement later.
            this.placement = placement;

            AnalyticsShopOfferEvent analyticsShopOfferEvent = API.get(EventModule.class).obtainFreeEvent(AnalyticsShopOfferEvent.class);
            analyticsShopOfferEvent.setOfferId("subscription");
            analyticsShopOfferEvent.setSku("com.dralevia.zombieoutpost.bunkersociety");
            analyticsShopOfferEvent.setSkuGroup(OffersManager.getSkuGroup("com.dralevia.zombieoutpost.bunkersociety"));
            analyticsShopOfferEvent.setStatus(status);
            analyticsShopOfferEvent.setPlacement(placement);
            // The placement type is LTE while the save data reports an LTE, and main otherwise.
            analyticsShopOfferEvent.setPlacementType(pdata.inLTE() ? "LTE" : "main");
            API.get(EventModule.class).fireEvent(analyticsShopOfferEvent);

    }

    public void showAndFireAnalytics(String placement) {
        // With no status given, the opening event is reported with status click.
        showAndFireAnalytics(placement, "click");
    }

    private void addGetNowReward(ARewardPayload reward) {
        ABunkerClubWidget bunkerClubWidget = getWidgetForReward(reward);

        getNowSegment.getContent().add(bunkerClubWidget).size(235, 280).space(20);
    }

    private void addClaimEveryDayReward(ARewardPayload reward) {
        ABunkerClubWidget bunkerClubWidget = getWidgetForReward(reward);

        // Ad-ticket widgets go to the left table, each followed by a green plus image; every other
        // reward fills the right table.
        if (bunkerClubWidget instanceof BunkerAdTicketsWidget) {
            Image welcomeClubPlus = new Image(Resources.getDrawable("ui/ui-green-plus"), Scaling.fit);
            leftSideRewards.add(bunkerClubWidget).size(235, 280).space(20);
            leftSideRewards.add(welcomeClubPlus).space(20);
        } else {
            rightSideRewards.add(bunkerClubWidget).size(235, 280).space(20);
            // The count is checked after adding, and row() adds no cell, so a new row starts after
            // the 3rd, 6th, ... widget. For example, with five rewards, three sit on the first row
            // and two on the second.
            if (rightSideRewards.getCells().size % 3 == 0) rightSideRewards.row();
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Sparks are taken out of the entity system and, below, removed from the stage.
        API.get(EntitySystem.class).removeEntity(getNowSpark);
        API.get(EntitySystem.class).removeEntity(claimEverydaySpark);
        // Disarming here means a later plain show without analytics won't report a click.
        fireAnalytics = false;
        getNowSpark.remove();
        claimEverydaySpark.remove();
    }

    @EventHandler
    public void onPurchaseSubscriptionCompleteEvent(PurchaseSubscriptionCompleteEvent e) {
        // Closes on any completed subscription purchase; the event's product is not checked.
        hide();
    }
}
