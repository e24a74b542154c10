/*
 * When the trading-pass subscription is first activated, this helper arms a pending flag. It then
 * queues a check on the next main-loop pass after each later navigation to home or trade, and
 * after each dialog, page or custom-screen close. At home, each check tries to get the player to
 * the trade level, one step per check. In trade, with nothing open, it plays the discovery
 * conversation once and clears the flag. If the current level still had an unseen entry
 * conversation at activation time, the flag is cleared on reaching trade without playing anything.
 */
package com.dralevia.zombieoutpost.game.gamelogic.subs;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.PlayerLevelData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.subs.SubscriptionFirstActivationEvent;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;

public class TradePassDiscoveryHelper implements EventListener {

    private static final String TRADE_PASS_DISCOVERY_CONVERSATION_ID = "rick_enable";

    /**
     * Stays true until the conversation is played or skipped. While it is false every handler and
     * queued check returns at once, so attempts repeat only while it is set.
     */
    private boolean pendingConversation;
    /**
     * Captured once when the subscription is activated and not re-read afterwards. When true, the
     * first check that finds the player in trade drops the pending conversation instead of playing
     * it.
     */
    private boolean skipConversationForLevelEntryConvo;

    @SuppressWarnings("this-escape")
    public TradePassDiscoveryHelper() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onSubscriptionFirstActivation(SubscriptionFirstActivationEvent event) {
        // Activations of other subscriptions are ignored entirely.
        if (event.getSubscription() != Subscription.TRADING_PASS) {
            return;
        }

        debug("received first activation event");
        pendingConversation = true;
        skipConversationForLevelEntryConvo = hasPendingTradeEntryConversation();
        debug("first activation pendingTradeEntryConversation=" + skipConversationForLevelEntryConvo);
        // Queues a check straight away, in case the player is already at home or in trade with
        // nothing open.
        queueConversationCheck();
    }

    @EventHandler
    public void onNavigationCompleted(NavigationCompletedEvent event) {
        if (!pendingConversation) {
            return;
        }

        Navigation.NavigationState state = event.getState();
        // Only home and trade can lead anywhere: at home the player can be sent to trade, and in
        // trade the conversation can play. Events for other states would only queue checks that
        // block.
        if (state != Navigation.NavigationState.HOME && state != Navigation.NavigationState.TRADE) {
            return;
        }

        queueConversationCheck();
    }

    @EventHandler
    public void onDialogClosed(DialogClosed dialogClosed) {
        if (!pendingConversation) {
            return;
        }

        queueConversationCheck();
    }

    @EventHandler
    public void onCustomScreenClosed(CustomScreenClosedEvent customScreenClosedEvent) {
        if (!pendingConversation) {
            return;
        }

        queueConversationCheck();
    }

    @EventHandler
    public void onPageClosed(PageClosedEvent pageClosedEvent) {
        if (!pendingConversation) {
            return;
        }

        queueConversationCheck();
    }

    private void queueConversationCheck() {
        debug("queue conversation check");
        // postRunnable defers the check to the application thread's next pass, so it runs after
        // the handler that received the event has returned. Several events can queue several
        // runnables before any of them runs.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                tryStartConversation();
            }
        });
    }

    private void tryStartConversation() {
        // An earlier queued runnable may already have played or skipped the conversation, so later
        // ones must recheck the flag.
        if (!pendingConversation) {
            return;
        }

        debug("tryStartConversation state=" + Navigation.currentState()
            + " pageOpen=" + PageManager.isAnyOpen()
            + " dialogOpen=" + DialogManager.isAnyOpen()
            + " customScreenOpen=" + CustomScreenManager.isAnyOpen());

        // A true result means this attempt did one home-side step, so it stops here. A later event
        // queues the next attempt.
        if (tryNavigateToTradeIfAvailable()) {
            return;
        }

        if (Navigation.currentState() != Navigation.NavigationState.TRADE) {
            debug("blocked: not in trade");
            return;
        }

        // This comes before the UI checks, so the pending state is dropped even while a page or
        // dialog is open.
        if (skipConversationForLevelEntryConvo) {
            debug("skipping subscription conversation because the trade level has its own entry conversation");
            pendingConversation = false;
            skipConversationForLevelEntryConvo = false;
            return;
        }

        // Each blocked case returns with the flag still set, so the next close event queues
        // another try.
        if (PageManager.isAnyOpen()) {
            debug("blocked: page open");
            return;
        }

        if (DialogManager.isAnyOpen()) {
            debug("blocked: dialog open");
            return;
        }

        if (CustomScreenManager.isAnyOpen()) {
            debug("blocked: custom screen open");
            return;
        }

        debug("starting conversation " + TRADE_PASS_DISCOVERY_CONVERSATION_ID);
        // Cleared before play, so any check already queued returns early instead of starting the
        // conversation again.
        pendingConversation = false;
        ConversationScreen.play(TRADE_PASS_DISCOVERY_CONVERSATION_ID);
    }

    /**
     * Returns false when not at home or when trade cannot be travelled to; the caller then blocks
     * on not being in trade. Otherwise it does at most one thing per call and returns true. It
     * waits while a custom screen is open, else closes all dialogs, else closes all pages, else
     * travels. With a dialog and a page both open, reaching trade takes three separate attempts.
     */
    private boolean tryNavigateToTradeIfAvailable() {
        if (Navigation.currentState() != Navigation.NavigationState.HOME) {
            return false;
        }

        boolean canStartDiscoveryConversation = TradeLevelManager.canTravelToCurrentTrade();
        debug("home auto-travel check canTravel=" + canStartDiscoveryConversation
            + " pageOpen=" + PageManager.isAnyOpen()
            + " dialogOpen=" + DialogManager.isAnyOpen()
            + " customScreenOpen=" + CustomScreenManager.isAnyOpen());
        if (!canStartDiscoveryConversation) {
            debug("home auto-travel blocked: trade not travelable");
            return false;
        }

        if (CustomScreenManager.isAnyOpen()) {
            debug("home auto-travel waiting: custom screen open");
            return true;
        }

        if (DialogManager.isAnyOpen()) {
            debug("home auto-travel closing dialogs");
            DialogManager.closeAll();
            return true;
        }

        if (PageManager.isAnyOpen()) {
            debug("home auto-travel closing pages");
            PageManager.closeAll();
            return true;
        }

        debug("home auto-travel: traveling to trade");
        GameLogic.travelToCurrentTrade(true);
        return true;
    }

    /**
     * Returns true only when main-game level data exists and is not yet seen, and the level data
     * for the player's location and level has a conversation id. A null entry at either step
     * counts as no pending entry conversation.
     */
    private boolean hasPendingTradeEntryConversation() {
        SaveData saveData = API.get(SaveData.class);
        PlayerLevelData levelData = saveData.get().getMainGameLevelData();
        if (levelData == null || levelData.isHasSeen()) {
            return false;
        }

        PlayerData playerData = saveData.get();
        LevelData currentLevelData = GameData.get().fetchLevelData(playerData.location, playerData.level);
        return currentLevelData != null && currentLevelData.getConversationId() != null;
    }

    /**
     * Writes to standard output with a fixed prefix, not to a logger.
     */
    private void debug(String message) {
        System.out.println("TRADE_PASS_DISCOVERY helper " + message);
    }
}
