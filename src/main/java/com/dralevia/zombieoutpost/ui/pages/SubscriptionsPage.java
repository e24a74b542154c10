/*
 * Lists subscription pass widgets in a scroll pane, with a daily-claim widget at the end and a
 * Claim All button in the bottom panel. One widget per pass is created once and kept in
 * subscriptionWidgetMap. show re-evaluates every widget, rebuilds the visible list from
 * SubscriptionSystem state, updates the claim button and scrolls to the first claimable pass.
 * Handlers for daily reset, purchase, expiry and daily claim act only while the page is shown;
 * they re-evaluate the affected widget, and on purchase or expiry they also rebuild the list.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.timedresets.DailyResetEvent;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.game.subs.ASubscriptionData;
import com.dralevia.zombieoutpost.data.subs.SubscriptionDailyClaimEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionExpiredEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionPurchasedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.ASubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.AdTicketSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.EliteSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.FarmingPassSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.FightingPassSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.LootingSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.MissionsSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.TradingSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionDailyClaimWidget;

public class SubscriptionsPage extends APage implements EventListener {

    /**
     * Holds only the pass widgets currently visible, plus the daily-claim widget; rebuilt by
     * rePopulateWidgets.
     */
    private WidgetsContainer<Table> widgetsContainer;

    /**
     * Widgets stay in this map while detached from the container, so the same instance is re-added
     * on every rebuild.
     */
    private ObjectMap<Subscription, ASubscriptionWidget> subscriptionWidgetMap;
    private SubscriptionDailyClaimWidget dailyClaimWidget;
    private TextOffsetButton claimAllButton;
    private CustomScrollPane scrollPane;

    public SubscriptionsPage() {
        super();
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void constructContent(Table table) {
        subscriptionWidgetMap = new ObjectMap<>();
        widgetsContainer = new WidgetsContainer<>(1, 54);

        widgetsContainer.padTop(60).padBottom(60);
        // Each added widget grows to the full width, capped at 1350.
        widgetsContainer.defaults().growX().maxWidth(1350f);

        scrollPane = WidgetLibrary.SCROLL_PANE(widgetsContainer);

        dailyClaimWidget = new SubscriptionDailyClaimWidget();

        // Registration order does not set display order; rePopulateWidgets walks
        // Subscription.VALUES.
        registerSubscriptionWidget(Subscription.LOOTING_PASS, new LootingSubscriptionWidget());
        registerSubscriptionWidget(Subscription.MISSIONS_PASS, new MissionsSubscriptionWidget());
        registerSubscriptionWidget(Subscription.AD_TICKET_PASS, new AdTicketSubscriptionWidget());
        registerSubscriptionWidget(Subscription.ELITE_PASS, new EliteSubscriptionWidget());
        registerSubscriptionWidget(Subscription.TRADING_PASS, new TradingSubscriptionWidget());
        registerSubscriptionWidget(Subscription.FIGHTING_PASS, new FightingPassSubscriptionWidget());
        registerSubscriptionWidget(Subscription.FARMING_PASS, new FarmingPassSubscriptionWidget());

        table.pad(0, 38, 0, 38);
        table.top();
        table.add(scrollPane).grow();

        // Backdrop is added to the content table and moved behind the scroll pane.
        ZombieHeadMovingBackground zombies = new ZombieHeadMovingBackground();
        table.addActor(zombies);
        zombies.toBack();
    }

    @Override
    protected void constructBottomPanelContent(Table table) {
        super.constructBottomPanelContent(table);
        claimAllButton = new TextOffsetButton(OffsetButton.Style.YELLOW_40_20, GameFont.BOLD_24, I18NKeys.CLAIM_ALL.getKey());
        claimAllButton.setEnabledLabelColor(Color.valueOf("#48403d"));
        claimAllButton.setOnClick(this::onClaimAllPressed);
        table.add(claimAllButton).minWidth(420).height(180);
    }

    /**
     * ObjectMap.put replaces any widget already registered for the same subscription.
     */
    private void registerSubscriptionWidget(Subscription mode, ASubscriptionWidget subscriptionWidget) {
        subscriptionWidgetMap.put(mode, subscriptionWidget);
    }

    private void rePopulateWidgets() {
        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);

        // Every child is detached first, then widgets are re-added in Subscription.VALUES order.
        widgetsContainer.clearChildren();

        for (Subscription subscription : Subscription.VALUES) {
            ASubscriptionData subscriptionData = subscription.getData();
            boolean isSubActive = SubscriptionSystem.isActive(subscription);
            // A pass is listed if it is enabled, or if it is disabled but still active, and it
            // must also be unlocked. Example: disabled but active and unlocked is shown; enabled
            // but locked is hidden.
            boolean hasToBeVisible = subscriptionData.isEnabled() || isSubActive;

            if (hasToBeVisible) {
                if (subscriptionSystem.isSubscriptionUnlocked(subscription)) {
                    ASubscriptionWidget widget = subscriptionWidgetMap.get(subscription);
                    widgetsContainer.add(widget);
                }
            }
        }
        // The daily-claim widget is always appended last, whatever passes are listed.
        widgetsContainer.add(dailyClaimWidget);
    }

    private void onClaimAllPressed() {
        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
        subscriptionSystem.grantAllDailyRewards();
        reEvaluateClaimButton();
    }

    public void scrollTo(Subscription subscription) {
        // Centres the scroll pane vertically on that subscription's registered widget.
        scrollPane.centerActorY(subscriptionWidgetMap.get(subscription));
    }

    @Override
    public void show() {
        super.show();

        // Widgets are re-evaluated before the list is rebuilt, and scrolling comes last because it
        // checks which widgets now have a parent.
        reEvaluateWidgets();
        rePopulateWidgets();
        reEvaluateClaimButton();
        scrollToFirstClaimable();
    }

    private void scrollToFirstClaimable() {
        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
        for (Subscription activeSubscription : Subscription.VALUES) {
            ASubscriptionWidget widget = subscriptionWidgetMap.get(activeSubscription);

            // Skips passes with no registered widget, or whose widget was left out of the
            // container by the last rebuild.
            if (widget == null || !widget.hasParent())
                continue;

            if (subscriptionSystem.canBeClaimed(activeSubscription)) {
                // The first claimable listed pass in VALUES order wins; the scroll runs on a later
                // frame through postRunnable, after the rebuilt container, and with no claimable
                // pass the view scrolls to the top.
                Gdx.app.postRunnable(() -> scrollPane.centerActorY(widget));
                return;
            }
        }

        Gdx.app.postRunnable(() -> scrollPane.setScrollY(0));
    }

    private void reEvaluateWidgets() {
        for (ASubscriptionWidget fillableWidget : subscriptionWidgetMap.values()) {
            fillableWidget.reEvaluate();
        }
    }

    public void reEvaluateClaimButton() {
        // The button stays hidden if any enabled pass is inactive; it appears only when every
        // enabled pass is active. Example: enabled pass A active and enabled pass B inactive gives
        // a hidden button.
        claimAllButton.setVisible(false);

        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
        for (Subscription subscription : Subscription.VALUES) {
            boolean subscriptionActive = subscriptionSystem.isSubscriptionActive(subscription);
            ASubscriptionData subscriptionData = subscription.getData();
            boolean live = subscriptionData.isEnabled();

            if (!subscriptionActive && live) {
                return;
            }
        }
        // Once visible, the button looks enabled only while some daily reward is still unclaimed.
        claimAllButton.setVisuallyEnabled(subscriptionSystem.hasAnyDailyClaims());
        claimAllButton.setVisible(true);
    }

    @EventHandler
    public void onDailyReset(DailyResetEvent event) {
        if (!isShown())
            return;
        // A daily reset only re-evaluates the widgets; the list and the claim button are left
        // unchanged.
        reEvaluateWidgets();
    }

    @EventHandler
    public void onPurchase(SubscriptionPurchasedEvent event) {
        if (!isShown())
            return;
        // The button and the list are refreshed first, so a newly purchased pass can join the
        // list; a subscription with no widget ends the handler there.
        reEvaluateClaimButton();
        rePopulateWidgets();
        Subscription subscription = event.getSubscription();
        ASubscriptionWidget widget = subscriptionWidgetMap.get(subscription);
        if(widget == null)
            return;
        widget.reEvaluate();
    }

    @EventHandler
    public void onExpiry(SubscriptionExpiredEvent event) {
        if (!isShown())
            return;
        reEvaluateClaimButton();

        rePopulateWidgets();

        Subscription subscription = event.getSubscription();

        ASubscriptionWidget widget = subscriptionWidgetMap.get(subscription);
        widget.reEvaluate();
    }

    @EventHandler
    public void onDailyClaim(SubscriptionDailyClaimEvent event) {
        if (!isShown())
            return;

        Subscription subscription = event.getSubscription();

        //fill subs widget
        ASubscriptionWidget widget = subscriptionWidgetMap.get(subscription);
        // Only the claimed pass's widget is refreshed, then the button state.
        widget.reEvaluate();

        reEvaluateClaimButton();
    }

}
