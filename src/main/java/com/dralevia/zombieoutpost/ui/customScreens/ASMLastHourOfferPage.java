/*
 * Last-hour offer page for the ASM rush event. It shows a header with a title, a countdown to the
 * event's end and a close button, above three offer columns. On each show the page sets the timer,
 * assigns offers to columns by index, marks purchased ones unavailable and fires an offer
 * analytics event. It also listens for consumed purchases. When the SKU matches a last-hour offer
 * it closes the page, plays the reward visuals from that column's cost button and refreshes
 * availability. Column order follows the order of getLastHourOffersData throughout.
 */
package com.dralevia.zombieoutpost.ui.customScreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.events.list.billing.PurchaseConsumedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.monetization.LTEOfferSystem;
import com.dralevia.zombieoutpost.logic.lte.awesome.monetization.OfferData;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMOfferColumnWidget;

public class ASMLastHourOfferPage extends AASMOfferPage implements EventListener {

    /**
     * Per-column height cap as a fraction of the columns table's height, indexed like the columns.
     * With a 1000-high table, column 0 is capped at 750, so a preferred height of 900 becomes 750.
     */
    private static final float[] COLUMN_MAX_HEIGHTS_PERCENT = {0.75f, 0.85f, 0.99f};
    /**
     * Reward background color for each column, by the same index.
     */
    private static final Color[] COLUMN_COLORS = {Color.valueOf("#f2efc166"), Color.valueOf("#ffc352"), Color.valueOf("#ff4189fe")};

    private TimerWidget timerWidget;
    private Table columns;
    private Array<ASMOfferColumnWidget> offerColumns;

    public ASMLastHourOfferPage() {
        super();

        API.get(EventModule.class).registerEventListener(this);
        // The page hides the top and bottom panels and supplies its own header.
        setTopPanelEnabled(false);
        setBottomPanelEnabled(false);
    }

    @Override
    protected void constructContent(Table mainContent) {
        super.constructContent(mainContent);

        top();

        // Must exist before constructColumns, which adds each widget to it.
        offerColumns = new Array<>();
        Table topSegment = constructHeaderSegment();
        columns = constructColumns();

        mainContent.pad(95, 0, 101, 0);

        mainContent.add(topSegment).growX().height(276);
        mainContent.row();
        mainContent.add(columns).spaceTop(40).grow();
    }

    private Table constructColumns() {
        Table columnsTable = new Table();

        columnsTable.padLeft(93).padRight(93);
        columnsTable.defaults().expand().width(380).bottom();

        // Exactly three columns, matching the lengths of the height and color arrays.
        for (int i = 0; i < 3; i++) {
            ASMOfferColumnWidget columnWidget = new ASMOfferColumnWidget();

            offerColumns.add(columnWidget);
            columnWidget.setRewardBackgroundColor(COLUMN_COLORS[i]);

            // Effectively final copy of i, needed for capture by the anonymous Value below.
            int index = i;

            // The Value is read during each layout, by which time the columns field is assigned.
            // Each column therefore takes the smaller of its preferred height and its share of the
            // table's current height.
            columnsTable.add(columnWidget).height(new Value() {
                @Override
                public float get(Actor context) {
                    float height = Value.percentHeight(COLUMN_MAX_HEIGHTS_PERCENT[index], columns).get();
                    return Math.min(columnWidget.getPrefHeight(), height);
                }
            });
        }

        // Only the last column, index 2, shows the best-value widget.
        offerColumns.peek().setShowBestValueWidget(true);

        return columnsTable;
    }

    private Table constructHeaderSegment() {

        Table headerTable = new Table();
        headerTable.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#00000033")));

        ILabel title = Labels.make(GameFont.BOLD_50, Color.valueOf("#f5e5de"), MiscUtils.keyToUpperCase(I18NKeys.EVENT_SALE.getKey()));

        timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.BOLD_36, Color.valueOf("#f5e5de"));
        timerWidget.setSignificantUnits(3);
        timerWidget.setActive(true);

        IconOffsetButton close = WidgetLibrary.CLOSE_BUTTON_SMALL();
        close.setOnClick(() -> PageManager.close());

        Table closeWrapper = new Table();
        // Overlays the close button at the top right without taking a cell, so the title and timer
        // stay centered.
        closeWrapper.setFillParent(true);
        closeWrapper.add(close).expand().top().right().pad(25);

        headerTable.padTop(25);
        headerTable.add(title);
        headerTable.row();
        headerTable.add(timerWidget).spaceTop(10).top();

        headerTable.addActor(closeWrapper);

        return headerTable;
    }

    private void setRewards() {

        LTEOfferSystem offerSystem = API.get(LTEOfferSystem.class);
        Array<OfferData> data = offerSystem.getLastHourOffersData();

        // Assumes no more offers than columns. Columns beyond data.size keep whatever offer they
        // had before.
        for (int i = 0; i < data.size; i++) {
            ASMOfferColumnWidget asmOfferColumnWidget = offerColumns.get(i);
            asmOfferColumnWidget.setOffer(data.get(i));
        }
    }

    private void refreshViews() {
        // The saved set holds column indices; a column whose index is in it is marked unavailable.
        ObjectSet<Integer> lastHourPurchasedOffers = ASMRushController.get().getSaveState().getState().getLastHourPurchasedOffers();

        for (int i = 0; i < offerColumns.size; i++) {
            ASMOfferColumnWidget widget = offerColumns.get(i);
            widget.setAvailable(!lastHourPurchasedOffers.contains(i));
        }
    }

    @EventHandler
    public void onPurchaseConsume(PurchaseConsumedEvent event) {
        LTEOfferSystem offerSystem = API.get(LTEOfferSystem.class);
        // Purchases whose SKU is not a last-hour offer map to null and are ignored.
        OfferData offerData = offerSystem.getLastHourOfferSkuDataMap().get(event.getSku());
        if (offerData != null) {
            onPurchaseSuccess(offerData);
        }
    }

    private void onPurchaseSuccess(OfferData offerData) {
        LTEOfferSystem offerSystem = API.get(LTEOfferSystem.class);
        Array rewards = offerData.getReward().getRewards();
        // Uses equals-based lookup; the list position doubles as the column index, as in
        // setRewards.
        int index = offerSystem.getLastHourOffersData().indexOf(offerData, false);

        ASMOfferColumnWidget widget = offerColumns.get(index);

        // Runs on the render thread on a later frame. The page is closed before the rewards
        // animate from the column's cost button, and availability is then refreshed.
        Gdx.app.postRunnable(() -> {
            PageManager.close();
            offerSystem.grantRewardsVisually(rewards, widget.getCostButton());
            refreshViews();
        });
    }

    @Override
    public void show() {
        super.show();

        String eventId = ASMRushController.get().getModel().getEventId();
        // Counts down to the end timestamp of the current rush event.
        timerWidget.setUntilTimestampMode(CalendarManager.getEndTimeStamp(eventId));
        timerWidget.setActive(true);

        setRewards();
        refreshViews();

        fireOfferAnalytics();
    }

    private void fireOfferAnalytics() {
        LTEOfferSystem offerSystem = API.get(LTEOfferSystem.class);
        Array<OfferData> data = offerSystem.getLastHourOffersData();

        // Reads the first offer's SKU, so at least one last-hour offer must exist. Its SKU group
        // fills both SKU fields of the analytics event.
        String baseSku = OffersManager.getSkuGroup(data.get(0).getSku());
        AnalyticsShopOfferEvent.fire("click", "offer", "lte-last-hour-offer", baseSku, baseSku);
    }
}
