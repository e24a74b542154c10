/*
 * Queues walkie-talkie notifications per context and shows them one at a time on the active
 * button, driven by game ticks. add routes each notification to the loot or trade queue, and on
 * each tick the manager either times out the shown notification or, once the context delay has
 * passed, polls the next relevant one from the active context's queue. Every notification that
 * leaves a queue or the display is handed to Pooling.DATA_POOL, so once added it belongs to the
 * manager. Nothing shows until setActiveContext supplies a context and a button.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.notifications;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.walkie.talkie.ui.WalkieTalkieButton;

public class WalkieTalkieNotificationManager implements EventListener {

    private static final float LOOT_CONTEXT_DELAY_SECONDS = 0;
    /**
     * Seconds the trade context must stay active before its first notification shows, counting
     * only ticks with no dialog open; the loot context shows at once.
     */
    private static final float TRADE_CONTEXT_DELAY_SECONDS = 30f;

    private final Array<WalkieTalkieNotification> lootQueue = new Array<>();
    private final Array<WalkieTalkieNotification> tradeQueue = new Array<>();

    private WalkieTalkieNotification currentNotification;
    private WalkieTalkieButton activeButton;
    private WalkieTalkieNotificationContext activeContext;

    /**
     * Seconds the current notification has been visible; set to zero on show and on hide.
     */
    private float timeShown;
    /**
     * Grows while a context is set and is not reset after a notification shows, so after the delay
     * queued items follow on consecutive ticks. For example, after 30 seconds in trade, a 5-second
     * boss notification hides on the tick timeShown reaches 5, and the next trade item is polled
     * on the following tick.
     */
    private float contextDelayTimer;

    public WalkieTalkieNotificationManager() {
        API.get(EventModule.class).registerEventListener(this);
    }

    public void setActiveContext(WalkieTalkieNotificationContext context, WalkieTalkieButton button) {
        // A null context or a null button is treated as leaving any context.
        if (context == null || button == null) {
            clearActiveContext();
            return;
        }

        // Passing the same pair again does nothing, so the delay timer keeps running. A different
        // pair hides and frees the shown notification without requeueing it, then restarts the
        // delay.
        if (activeContext == context && activeButton == button) {
            return;
        }

        if (activeButton != null) {
            activeButton.hide();
        }
        hideCurrent();
        activeContext = context;
        activeButton = button;
        contextDelayTimer = 0f;
    }

    public void clearActiveContext() {
        if (activeButton != null) {
            activeButton.hide();
        }
        hideCurrent();
        activeContext = null;
        activeButton = null;
        contextDelayTimer = 0f;
    }

    public void add(WalkieTalkieNotification notification) {
        if (notification == null) {
            return;
        }
        // Suppressed notifications are freed at once instead of being queued.
        if (shouldSuppressNotification(notification)) {
            Pooling.DATA_POOL.free(notification);
            return;
        }
        // This queues even when no context is active; the item waits until its context becomes
        // active.
        getQueueByContext(notification.getTargetContext()).add(notification);
    }

    /**
     * Clears matching notifications from both queues and hides the shown one if it matches;
     * because isInstance is used, subclasses match too.
     */
    public void removeByType(Class<? extends WalkieTalkieNotification> type) {
        removeByType(type, lootQueue);
        removeByType(type, tradeQueue);

        if (currentNotification != null && type.isInstance(currentNotification)) {
            hideCurrent();
        }
    }

    public void clear() {
        clearQueue(lootQueue);
        clearQueue(tradeQueue);
        hideCurrent();
    }

    @EventHandler
    public void onGameTick(GameTickEvent event) {
        float delta = event.delta;

        // While any dialog is open, neither the context delay nor the display time advances, so a
        // notification gets its full duration outside dialogs.
        if (DialogManager.isAnyOpen()) {
            return;
        }

        if (activeContext != null && activeButton != null) {
            contextDelayTimer += delta;
        }

        if (currentNotification != null) {
            timeShown += delta;
            // A duration of zero or less keeps the notification up until another call hides it.
            if (currentNotification.getDuration() > 0 && timeShown >= currentNotification.getDuration()) {
                hideCurrent();
            }
            // Returning here keeps a single notification visible at a time; polling waits until
            // the tick after the current one hides.
            return;
        }

        if (activeContext != null && activeButton != null) {
            float delaySeconds = getContextDelaySeconds(activeContext);
            if (contextDelayTimer < delaySeconds) {
                return;
            }

            WalkieTalkieNotification next = pollNextRelevant(activeContext);
            if (next != null) {
                currentNotification = next;
                showCurrent();
                timeShown = 0f;
            }
        }
    }

    private void showCurrent() {
        if (activeButton == null || currentNotification == null) {
            return;
        }
        currentNotification.onShow();
        activeButton.show(currentNotification.obtainHeaderWidget());
    }

    private void hideCurrent() {
        if (activeButton != null) {
            activeButton.hide();
        }
        if (currentNotification != null) {
            currentNotification.onHide();
            Pooling.DATA_POOL.free(currentNotification);
        }
        currentNotification = null;
        timeShown = 0f;
    }

    /**
     * Items are taken from the front, so each queue is first in, first out. Candidates that
     * decline to show are freed, not retried later.
     */
    private WalkieTalkieNotification pollNextRelevant(WalkieTalkieNotificationContext context) {
        Array<WalkieTalkieNotification> queue = getQueueByContext(context);
        while (queue.notEmpty()) {
            WalkieTalkieNotification candidate = queue.removeIndex(0);
            if (candidate.shouldShowNow()) {
                return candidate;
            }
            Pooling.DATA_POOL.free(candidate);
        }
        return null;
    }

    private void removeByType(Class<? extends WalkieTalkieNotification> type, Array<WalkieTalkieNotification> queue) {
        // The loop walks backwards so removeIndex does not shift elements it has not yet visited.
        for (int i = queue.size - 1; i >= 0; i--) {
            WalkieTalkieNotification notification = queue.get(i);
            if (type.isInstance(notification)) {
                Pooling.DATA_POOL.free(notification);
                queue.removeIndex(i);
            }
        }
    }

    private void clearQueue(Array<WalkieTalkieNotification> queue) {
        for (int i = 0; i < queue.size; i++) {
            Pooling.DATA_POOL.free(queue.get(i));
        }
        queue.clear();
    }

    /**
     * A null context falls back to the trade queue.
     */
    private Array<WalkieTalkieNotification> getQueueByContext(WalkieTalkieNotificationContext context) {
        if (context == null) {
            return tradeQueue;
        }
        return context == WalkieTalkieNotificationContext.LOOT ? lootQueue : tradeQueue;
    }

    private float getContextDelaySeconds(WalkieTalkieNotificationContext context) {
        return context == WalkieTalkieNotificationContext.LOOT ? LOOT_CONTEXT_DELAY_SECONDS : TRADE_CONTEXT_DELAY_SECONDS;
    }

    /**
     * At global trade level index 0, trade notifications are dropped rather than kept waiting;
     * loot notifications always pass.
     */
    private boolean shouldSuppressNotification(WalkieTalkieNotification notification) {
        return notification.getTargetContext() == WalkieTalkieNotificationContext.TRADE
            && TradeLevelManager.getCurrentGlobalLevelIndex() == 0;
    }
}
