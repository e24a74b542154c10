/*
 * Tracks whether the player is in loot or trade mode and when each mode was last entered, so
 * callers can ask whether a reminder to switch is due. A lazily created singleton registers for
 * page-opened and navigation events that record mode entries. When no event has set a mode yet,
 * the mode is inferred from the open page or the navigation state at the first query.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.notification.providers;

import com.badlogic.gdx.utils.TimeUtils;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public final class WalkieTalkieModeReminderState implements EventListener {

    /**
     * Ten minutes: 10 × 60 × 1000 = 600000 ms spent in one mode before a reminder for the other
     * becomes due.
     */
    public static final long MODE_SWITCH_REMINDER_INTERVAL_MS = 10L * 60L * 1000L;
    private static final float NOTIFICATION_REFRESH_INTERVAL_SECONDS = 1f;

    private static WalkieTalkieModeReminderState instance;

    private enum Mode {
        LOOT,
        TRADE
    }

    private Mode currentMode;

    /**
     * -1 means never entered; it compares lower than any real timestamp, so an unvisited target
     * mode never blocks a reminder.
     */
    private long currentModeEnteredAtMillis = -1L;
    private long lootModeEnteredAtMillis = -1L;
    private long tradeModeEnteredAtMillis = -1L;

    private float notificationRefreshAccumulatorSeconds;

    private WalkieTalkieModeReminderState() {
        API.<EventModule>get(EventModule.class).registerEventListener(this);
    }

    /**
     * Creates the instance on the first call; both reminder queries call this, so no separate
     * setup call is required.
     */
    public static void ensureInitialized() {
        if (instance != null) {
            return;
        }

        instance = new WalkieTalkieModeReminderState();
    }

    public static boolean shouldShowFightReminder() {
        ensureInitialized();
        return instance.isReminderDueForTargetMode(Mode.LOOT);
    }

    public static boolean shouldShowTradeReminder() {
        ensureInitialized();
        return instance.isReminderDueForTargetMode(Mode.TRADE);
    }

    private boolean isReminderDueForTargetMode(Mode targetMode) {
        tryInitializeCurrentModeFromContext();
        // No reminder with no known mode, when already in the target mode, or before any entry
        // time is recorded.
        if (currentMode == null || currentMode == targetMode || currentModeEnteredAtMillis < 0L) {
            return false;
        }

        // No reminder if the target mode was entered after the current one.
        if (getModeEnteredAtMillis(targetMode) > currentModeEnteredAtMillis) {
            return false;
        }

        // Example: trade entered at 1000 ms and loot never entered; at 601000 ms the elapsed
        // 600000 reaches the interval, so the fight reminder shows.
        return TimeUtils.timeSinceMillis(currentModeEnteredAtMillis) >= MODE_SWITCH_REMINDER_INTERVAL_MS;
    }

    private void enterMode(Mode mode) {
        setMode(mode);
    }

    /**
     * Stamps both the current entry time and the per-mode time, which getModeEnteredAtMillis later
     * compares.
     */
    private void setMode(Mode mode) {
        long nowMillis = TimeUtils.millis();

        this.currentMode = mode;
        this.currentModeEnteredAtMillis = nowMillis;

        if (mode == Mode.LOOT) {
            lootModeEnteredAtMillis = nowMillis;
        } else {
            tradeModeEnteredAtMillis = nowMillis;
        }
    }

    /**
     * Runs only while no mode is known; an open looting page wins over a trade navigation state,
     * and if neither holds the mode stays null.
     */
    private void tryInitializeCurrentModeFromContext() {
        if (currentMode != null) {
            return;
        }

        if (PageManager.isOpen(LootingPage.class)) {
            setMode(Mode.LOOT);
            return;
        }

        if (Navigation.currentState() == Navigation.NavigationState.TRADE) {
            setMode(Mode.TRADE);
        }
    }

    private long getModeEnteredAtMillis(Mode mode) {
        return mode == Mode.LOOT ? lootModeEnteredAtMillis : tradeModeEnteredAtMillis;
    }

    @EventHandler
    public void onPageOpenedEvent(PageOpenedEvent event) {
        if (event.getAClass() == LootingPage.class) {
            enterMode(Mode.LOOT);
        }
    }

    @EventHandler
    public void onNavigationCompletedEvent(NavigationCompletedEvent event) {
        if (event.getState() == Navigation.NavigationState.TRADE) {
            enterMode(Mode.TRADE);
        }
    }

    /**
     * Adds tick time and resets the total to zero once it reaches one second, discarding any
     * excess.
     */
    @EventHandler
    public void onGameTickEvent(GameTickEvent event) {
        notificationRefreshAccumulatorSeconds += event.delta;
        if (notificationRefreshAccumulatorSeconds < NOTIFICATION_REFRESH_INTERVAL_SECONDS) {
            return;
        }

        notificationRefreshAccumulatorSeconds = 0f;
    }
}
