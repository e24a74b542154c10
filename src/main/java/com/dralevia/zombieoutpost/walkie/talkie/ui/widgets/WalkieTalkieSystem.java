/*
 * Turns game events and live-fight state changes into pooled walkie-talkie notifications, which it
 * adds to or removes from the shared WalkieTalkieNotificationManager. It also switches the
 * manager's active context between the loot page and the trade screen as the player navigates. Two
 * reminders are tracked by edge detection: a trade-travel reminder and an auto-loot resume
 * reminder. The resume reminder is armed only when auto-loot runs out of shovels in trade after
 * running on entry. Each evaluate method compares current eligibility with a stored snapshot,
 * removes the notification when eligibility turns off and queues it when it turns on in the
 * matching screen. Callers can also force a re-queue while eligibility stays on.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.widgets;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.MissionItemLootStartedEvent;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.WalkieTalkieEvent;
import com.dralevia.zombieoutpost.events.loot.AutolootExhaustedEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.missions.loot.AddedToLootQueueEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.TradeAfkManager;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.livefight.event.ILiveFightStateListener;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.states.FightState;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionLootDropDialog;
import com.dralevia.zombieoutpost.walkie.talkie.ui.WalkieTalkieButton;
import com.dralevia.zombieoutpost.walkie.talkie.ui.notifications.WalkieTalkieAutoLootResumeNotification;
import com.dralevia.zombieoutpost.walkie.talkie.ui.notifications.WalkieTalkieBossNotification;
import com.dralevia.zombieoutpost.walkie.talkie.ui.notifications.WalkieTalkieItemFoundNotification;
import com.dralevia.zombieoutpost.walkie.talkie.ui.notifications.WalkieTalkieNotificationContext;
import com.dralevia.zombieoutpost.walkie.talkie.ui.notifications.WalkieTalkieNotificationManager;
import com.dralevia.zombieoutpost.walkie.talkie.ui.notifications.WalkieTalkieShovelNotification;
import com.dralevia.zombieoutpost.walkie.talkie.ui.notifications.WalkieTalkieTradeUnlockedNotification;

public class WalkieTalkieSystem implements EventListener, ILiveFightStateListener {

    /**
     * Shovels the player must hold again, after auto-loot stopped for lack of shovels, before the
     * resume reminder becomes eligible.
     */
    private static final int TRADE_AUTO_LOOT_RESUME_REMINDER_MIN_SHOVELS = 25;
    private static final float TRADE_REMINDER_TICK_REFRESH_INTERVAL_SECONDS = 1f;

    /**
     * Captured on arrival in trade, unless a reminder is already armed; running out of shovels
     * arms the reminder only when this is true.
     */
    private boolean autoLootWasRunningOnTradeEntry;
    private boolean tradeAutoLootResumeReminderArmed;
    /**
     * False means the next resume evaluation only records the snapshot, and it is reset to false
     * whenever the reminder state is cleared.
     */
    private boolean tradeAutoLootResumeReminderSnapshotInitialized;
    private boolean tradeAutoLootResumeReminderWasEligible;
    private boolean tradeTravelReminderSnapshotInitialized;
    private boolean tradeTravelReminderWasActive;
    /**
     * Accumulates tick deltas so the travel reminder is polled about once per interval instead of
     * every frame.
     */
    private float tradeReminderTickRefreshTimer;

    //=============================================================================
    // Data Items
    //=============================================================================
    static {
        // Registers a factory for each notification type this class later obtains from the data
        // pool; this runs once, when the class loads.
        Pooling.DATA_POOL.addPool(WalkieTalkieShovelNotification::new, WalkieTalkieShovelNotification.class);
        Pooling.DATA_POOL.addPool(WalkieTalkieBossNotification::new, WalkieTalkieBossNotification.class);
        Pooling.DATA_POOL.addPool(WalkieTalkieAutoLootResumeNotification::new, WalkieTalkieAutoLootResumeNotification.class);
        Pooling.DATA_POOL.addPool(WalkieTalkieItemFoundNotification::new, WalkieTalkieItemFoundNotification.class);
        Pooling.DATA_POOL.addPool(WalkieTalkieTradeUnlockedNotification::new, WalkieTalkieTradeUnlockedNotification.class);
    }

    /**
     * Fires WalkieTalkieEvent at most once per instance, and only for a global level of 12 or
     * less: level 12 fires, level 13 returns. A rejected click does not set the flag.
     */
    public void onWalkieButtonClicked() {
        if (eventFiredInThisSession) return;

        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        int playerLevel = playerData.globalLevel;

        if (playerLevel > WALKIE_TALKIE_EVENT_LAST_LEVEL) return;

        eventFiredInThisSession = true;

        EventModule eventModule = API.get(EventModule.class);
        eventModule.quickFire(WalkieTalkieEvent.class);
    }

    /**
     * Held only in memory by this instance, so a newly created system can fire the event again.
     */
    private boolean eventFiredInThisSession;
    private static final int WALKIE_TALKIE_EVENT_LAST_LEVEL = 12;

    //=============================================================================
    // Setup
    //=============================================================================

    public WalkieTalkieSystem () {
        EventModule eventModule = API.get(EventModule.class);
        // Registers this instance so its @EventHandler methods receive events.
        eventModule.registerEventListener(this);
    }

    //=============================================================================
    // Wiring
    //=============================================================================

    @EventHandler
    public void onLootEnd(DialogClosed event) {
        // Only closing the loot drop dialog triggers the shovel check; other dialogs are ignored.
        if (event.getAClass() != MissionLootDropDialog.class) return;
        queueShovelNotificationIfRelevant();
    }

    @EventHandler
    public void onAutolootEnd(AutolootExhaustedEvent event) {
        // All three conditions must hold to arm the reminder. Evaluating with false records
        // eligibility without forcing a queue; the reminder can later become eligible through the
        // shovel currency handler.
        if (event.getStopReason() == AutolootExhaustedEvent.StopReason.NO_SHOVELS
                && Navigation.currentState() == Navigation.NavigationState.TRADE
                && autoLootWasRunningOnTradeEntry) {
            tradeAutoLootResumeReminderArmed = true;
            evaluateTradeAutoLootResumeReminderState(false);
        }

        // While drops are still waiting in the queue the shovel check is skipped; closing the loot
        // drop dialog runs the same check.
        if (!API.get(SaveData.class).get().getMissionsData().getDropQueue().isEmpty()) return;

        queueShovelNotificationIfRelevant();
    }

    /**
     * Queues only when the player has no shovels left, trade travel is possible and the trade
     * rewards a positive shovel count. Any existing shovel notification is removed first, so
     * repeated calls replace it. For example, 0 shovels with a reward of 30 queues one
     * notification with count 30.
     */
    public void queueShovelNotificationIfRelevant() {
        int amount = CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL);
        if (amount > 0) return;

        if (!TradeLevelManager.canTravelToCurrentTrade()) return;
        int notificationAmount = TradeLevelManager.getRewardedCurrencyCount(CustomCurrency.LOOT_SHOVEL);
        if (notificationAmount <= 0) return;

        WalkieTalkieNotificationManager manager = API.get(WalkieTalkieNotificationManager.class);
        manager.removeByType(WalkieTalkieShovelNotification.class);

        WalkieTalkieShovelNotification shovelNotification = Pooling.DATA_POOL.obtain(WalkieTalkieShovelNotification.class);
        shovelNotification.setCount(notificationAmount);
        manager.add(shovelNotification);
    }

    //=============================================================================
    // ILiveFightStateListener
    //=============================================================================
    @Override
    public void onLiveFightStateChanged(FightState oldState, FightState newState) {
        // Entering the boss-acknowledge state adds a boss notification, and any other new state
        // removes boss notifications by type.
        if (newState == FightState.WAITING_FOR_BOSS_ACKNOWLEDGE) {
            WalkieTalkieBossNotification bossNotification = Pooling.DATA_POOL.obtain(WalkieTalkieBossNotification.class);
            API.get(WalkieTalkieNotificationManager.class).add(bossNotification);
        } else {
            API.get(WalkieTalkieNotificationManager.class).removeByType(WalkieTalkieBossNotification.class);
        }
    }

    @EventHandler
    public void onItemFound(AddedToLootQueueEvent event){
        // Each gear added to the loot queue gets its own notification, with no check for
        // duplicates.
        WalkieTalkieItemFoundNotification found = Pooling.DATA_POOL.obtain(WalkieTalkieItemFoundNotification.class);
        found.setGear(event.getGear());
        API.get(WalkieTalkieNotificationManager.class).add(found);
    }

    @EventHandler
    public void onLiveFightEncounterChanged(LiveFightEncounterChangedEvent event) {
        // These four handlers re-evaluate without forcing a queue, so the travel notification
        // appears only on an inactive-to-active change.
        evaluateTradeTravelReminderState(false);
    }

    @EventHandler
    public void onLiveFightLevelChanged(LiveFightLevelChangedEvent event) {
        evaluateTradeTravelReminderState(false);
    }

    @EventHandler
    public void onLiveFightLocationChanged(LiveFightLocationChangedEvent event) {
        evaluateTradeTravelReminderState(false);
    }

    @EventHandler
    public void onBoosterMultipliersUpdated(BoosterMultipliersUpdated event) {
        evaluateTradeTravelReminderState(false);
    }

    @EventHandler
    public void onGameResumed(GameResumedEvent event) {
        // On resume, both reminders are re-queued if still eligible: travel only on the loot page,
        // resume only in trade.
        evaluateTradeTravelReminderState(isLootPageActive());
        evaluateTradeAutoLootResumeReminderState(isTradeStateActive());
    }

    @EventHandler
    public void onGameTick(GameTickEvent event) {
        // Once the sum reaches 1 s it resets to 0 and the excess is dropped. With 0.4 s ticks, the
        // check runs on the third tick at 1.2 s and the leftover 0.2 s is lost.
        tradeReminderTickRefreshTimer += event.delta;
        if (tradeReminderTickRefreshTimer < TRADE_REMINDER_TICK_REFRESH_INTERVAL_SECONDS) {
            return;
        }
        tradeReminderTickRefreshTimer = 0f;

        evaluateTradeTravelReminderState(false);
    }

    @EventHandler
    public void onTravel(NavigationCompletedEvent event) {
        if (event.getState() == Navigation.NavigationState.TRADE) {
            // An armed reminder keeps its state across trips, so leaving trade and returning does
            // not discard it; otherwise the state is reset and the current auto-loot status is
            // recorded.
            if (!tradeAutoLootResumeReminderArmed) {
                clearTradeAutoLootResumeReminderState();
                autoLootWasRunningOnTradeEntry = API.get(LootingSystem.class).isAutoLooting();
            }

            // The context switches before the evaluations, so notifications they queue are added
            // while the trade context is active; the resume evaluation is forced.
            activateTradeContext();
            evaluateTradeTravelReminderState(false);
            evaluateTradeAutoLootResumeReminderState(true);
            return;
        }

        if (event.getState() == Navigation.NavigationState.HOME) {
            // At home the loot context is set only if the looting page is open; the travel
            // reminder is forced then.
            if (PageManager.isOpen(LootingPage.class)) {
                activateLootContext();
                evaluateTradeTravelReminderState(true);
            } else {
                API.get(WalkieTalkieNotificationManager.class).clearActiveContext();
                evaluateTradeTravelReminderState(false);
            }
            return;
        }

        // Any other navigation state leaves no active context.
        API.get(WalkieTalkieNotificationManager.class).clearActiveContext();
        evaluateTradeTravelReminderState(false);
    }

    @EventHandler
    public void onPageOpened(PageOpenedEvent event) {
        if (event.getAClass() == LootingPage.class) {
            // Opening the looting page drops the whole auto-loot resume reminder, including the
            // armed flag.
            clearTradeAutoLootResumeReminderState();
            activateLootContext();
            evaluateTradeTravelReminderState(true);
        }
    }

    @EventHandler
    public void onPageClosed(PageClosedEvent event) {
        // Closing the looting page clears the context only at home; in other states the context
        // set by navigation stays.
        if (event.getAClass() == LootingPage.class && Navigation.currentState() == Navigation.NavigationState.HOME) {
            API.get(WalkieTalkieNotificationManager.class).clearActiveContext();
        }
    }

    @EventHandler
    public void onMissionItemLootStarted(MissionItemLootStartedEvent event) {
        // Once auto-loot is running again, the resume reminder and its state are dropped.
        if (API.get(LootingSystem.class).isAutoLooting()) {
            clearTradeAutoLootResumeReminderState();
        }
    }

    @EventHandler
    public void onMissionCurrencyChanged(MissionCurrencyChangedEvent event) {
        // Only shovel changes matter. For example, reaching 25 shovels while armed and not
        // auto-looting flips eligibility to true and queues the reminder if in trade.
        if (event.getCurrencyType() != CustomCurrency.LOOT_SHOVEL) {
            return;
        }
        evaluateTradeAutoLootResumeReminderState(isTradeStateActive());
    }

    //=============================================================================
    // State
    //=============================================================================

    private void activateLootContext() {
        LootingPage lootingPage = PageManager.get(LootingPage.class);
        WalkieTalkieButton button = lootingPage.getSceneUI().getWalkieTalkieButton();
        API.get(WalkieTalkieNotificationManager.class).setActiveContext(WalkieTalkieNotificationContext.LOOT, button);
    }

    private void activateTradeContext() {
        WalkieTalkieButton button = GameUI.get().getTradeUILayout().getWalkieTalkieTradeButton();
        API.get(WalkieTalkieNotificationManager.class).setActiveContext(WalkieTalkieNotificationContext.TRADE, button);
    }

    /**
     * The first call only records the snapshot. An unchanged value queues only when forced. A
     * change to false removes the notification, and a change to true queues it if the loot page is
     * active. The snapshot updates even when nothing is queued, so turning active away from the
     * loot page shows the notification only on a later forced call, such as opening the page.
     */
    private void evaluateTradeTravelReminderState(boolean queueWhenBecomingActive) {
        boolean active = isTradeTravelReminderStateActive();
        WalkieTalkieNotificationManager manager = API.get(WalkieTalkieNotificationManager.class);

        if (!tradeTravelReminderSnapshotInitialized) {
            tradeTravelReminderWasActive = active;
            tradeTravelReminderSnapshotInitialized = true;
            if (queueWhenBecomingActive && active && isLootPageActive()) {
                queueTradeUnlockedNotification();
            }
            return;
        }

        if (tradeTravelReminderWasActive == active) {
            if (queueWhenBecomingActive && active && isLootPageActive()) {
                queueTradeUnlockedNotification();
            }
            return;
        }

        if (!active) {
            manager.removeByType(WalkieTalkieTradeUnlockedNotification.class);
        } else if (isLootPageActive()) {
            queueTradeUnlockedNotification();
        }
        tradeTravelReminderWasActive = active;
    }

    /**
     * Eligible when the current trade level was never entered and adventure level and profit both
     * suffice; otherwise TradeAfkManager's brave-coins check decides.
     */
    private boolean isTradeTravelReminderStateActive() {
        if (!TradeLevelManager.hasEnteredCurrentLevelBefore()
                && TradeLevelManager.hasEnoughAdventureLevelToTravel()
                && TradeLevelManager.hasEnoughProfitForLevel()) {
            return true;
        }
        return API.get(TradeAfkManager.class).shouldShowRoadmapAfkBraveCoinsNotification();
    }

    private void queueTradeUnlockedNotification() {
        WalkieTalkieNotificationManager manager = API.get(WalkieTalkieNotificationManager.class);
        // Removing first makes repeated queues replace the notification rather than stack copies.
        manager.removeByType(WalkieTalkieTradeUnlockedNotification.class);
        manager.add(Pooling.DATA_POOL.obtain(WalkieTalkieTradeUnlockedNotification.class));
    }

    /**
     * Same edge detection as the travel reminder, but queuing requires the trade state instead of
     * the loot page.
     */
    private void evaluateTradeAutoLootResumeReminderState(boolean queueWhenBecomingActive) {
        boolean active = isTradeAutoLootResumeReminderStateActive();
        WalkieTalkieNotificationManager manager = API.get(WalkieTalkieNotificationManager.class);

        if (!tradeAutoLootResumeReminderSnapshotInitialized) {
            tradeAutoLootResumeReminderWasEligible = active;
            tradeAutoLootResumeReminderSnapshotInitialized = true;
            if (queueWhenBecomingActive && active && isTradeStateActive()) {
                queueTradeAutoLootResumeNotification();
            }
            return;
        }

        if (tradeAutoLootResumeReminderWasEligible == active) {
            if (queueWhenBecomingActive && active && isTradeStateActive()) {
                queueTradeAutoLootResumeNotification();
            }
            return;
        }

        if (!active) {
            manager.removeByType(WalkieTalkieAutoLootResumeNotification.class);
        } else if (isTradeStateActive()) {
            queueTradeAutoLootResumeNotification();
        }
        tradeAutoLootResumeReminderWasEligible = active;
    }

    /**
     * Needs the armed flag, auto-loot stopped and at least 25 shovels: 24 gives false, 25 gives
     * true.
     */
    private boolean isTradeAutoLootResumeReminderStateActive() {
        if (!tradeAutoLootResumeReminderArmed) {
            return false;
        }
        if (API.get(LootingSystem.class).isAutoLooting()) {
            return false;
        }
        return CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL) >= TRADE_AUTO_LOOT_RESUME_REMINDER_MIN_SHOVELS;
    }

    /**
     * Reads live state only, ignoring the snapshot and changing nothing.
     */
    public boolean shouldShowTradeAutoLootResumeNotificationNow() {
        return isTradeStateActive() && isTradeAutoLootResumeReminderStateActive();
    }

    private void queueTradeAutoLootResumeNotification() {
        WalkieTalkieNotificationManager manager = API.get(WalkieTalkieNotificationManager.class);
        manager.removeByType(WalkieTalkieAutoLootResumeNotification.class);
        manager.add(Pooling.DATA_POOL.obtain(WalkieTalkieAutoLootResumeNotification.class));
    }

    /**
     * Resetting the snapshot flag makes the next evaluation only record eligibility, and any
     * queued resume notification is removed.
     */
    private void clearTradeAutoLootResumeReminderState() {
        autoLootWasRunningOnTradeEntry = false;
        tradeAutoLootResumeReminderArmed = false;
        tradeAutoLootResumeReminderSnapshotInitialized = false;
        tradeAutoLootResumeReminderWasEligible = false;
        API.get(WalkieTalkieNotificationManager.class)
                .removeByType(WalkieTalkieAutoLootResumeNotification.class);
    }

    private boolean isLootPageActive() {
        // The looting page counts only at home; an open looting page in another navigation state
        // does not.
        return Navigation.currentState() == Navigation.NavigationState.HOME
                && PageManager.isOpen(LootingPage.class);
    }

    private boolean isTradeStateActive() {
        return Navigation.currentState() == Navigation.NavigationState.TRADE;
    }
}
