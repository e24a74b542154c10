/*
 * Base for badges that show how many uses of a limited cost remain, where a subclass supplies the
 * cost through getCost. It listens to the current cost, so sub-cost changes and ad readiness
 * trigger a recount. It also recounts after time based resets and ticket count updates. When a
 * non-free RW cost is snoozed, the badge keeps its count but drops to ORANGE priority.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.CostListenerAdapter;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.TimeBasedResetsCompletedEvent;
import com.dralevia.zombieoutpost.data.SaveData;

public abstract class LimitedRwNotificationProvider extends ANotificationProvider implements EventListener {

    /**
     * This is the cost currently listened to. refreshObservedCost moves the listener whenever
     * getCost returns a different object, so only one cost holds the listener at a time.
     */
    private Cost<ICurrency> observedCost;
    private final CostListenerAdapter costListenerAdapter = new CostListenerAdapter() {
        @Override
        public void onSubCostStateChanged() {
            NotificationsManager.updateNotificationState(LimitedRwNotificationProvider.this);
        }

        @Override
        public void onAdReady() {
            NotificationsManager.updateNotificationState(LimitedRwNotificationProvider.this);
        }

        @Override
        public void onAdNotReady() {
            NotificationsManager.updateNotificationState(LimitedRwNotificationProvider.this);
        }
    };

    private String rwSnoozeId;
    /**
     * Recomputed on every count update and read by getPriority.
     */
    private boolean rwSnoozedNow;
    private boolean rwSnoozeProviderRegistered;

    public LimitedRwNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);

        minPriority = Priority.RED;
        refreshObservedCost();
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;
        // Both results are reset first, so an early return leaves no count and no snooze.
        rwSnoozedNow = false;
        ensureRwSnoozeRegistration();

        refreshObservedCost();
        Cost<ICurrency> cost = observedCost;
        if (cost == null) {
            return;
        }

        boolean rwSnoozeEligible = isRwSnoozeEligibleForCost(cost);

        // An initialized cost that no longer qualifies for snoozing drops any snooze stored under
        // this id.
        if (cost.isInitialized() && !rwSnoozeEligible) {
            RwNotificationSnoozeManager.clearSnooze(rwSnoozeId);
        }

        SaveData saveData = API.get(SaveData.class);
        if (! saveData.canAfford(cost)) {
            return;
        }

        if (! cost.isInCooldown()) {
            // The count is the number of remaining uses; for example, a limit of 5 with 2 used
            // gives 3. During cooldown the count stays 0.
            notificationCount = cost.getLimit() - cost.getUsed();
        }

        // A snooze applies only when there is something to show, so an exhausted cost stays at 0
        // and keeps its normal priority.
        if (notificationCount > 0 && rwSnoozeEligible && RwNotificationSnoozeManager.isSnoozed(rwSnoozeId)) {
            rwSnoozedNow = true;
        }
    }

    @Override
    public Priority getPriority() {
        if (notificationCount > 0 && rwSnoozedNow) {
            return Priority.ORANGE;
        }

        return super.getPriority();
    }

    @EventHandler
    public void onTimeBasedResetsChecked(TimeBasedResetsCompletedEvent e) {
        // The cost is fetched again first, so the listener follows any new cost object before the
        // recount.
        refreshObservedCost();
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onTicketsCountUpdatedEvent(TicketsCountUpdatedEvent e) {
        NotificationsManager.updateNotificationState(this);
    }

    private void refreshObservedCost() {
        Cost<ICurrency> cost = getCost();
        if (observedCost == cost) {
            return;
        }

        if (observedCost != null) {
            observedCost.removeListener(costListenerAdapter);
        }

        observedCost = cost;

        if (observedCost != null) {
            observedCost.addListener(costListenerAdapter);
        }
    }

    /**
     * Defaults to the class name. The id is read once, at the first count update, and reused after
     * that.
     */
    protected String getRwSnoozeId() {
        return getClass().getName();
    }

    public boolean isRwSnoozeEligibleNow() {
        refreshObservedCost();
        return isRwSnoozeEligibleForCost(observedCost);
    }

    private void ensureRwSnoozeRegistration() {
        if (rwSnoozeProviderRegistered) {
            return;
        }

        rwSnoozeId = getRwSnoozeId();
        RwNotificationSnoozeManager.registerProvider(getClass(), rwSnoozeId);
        rwSnoozeProviderRegistered = true;
    }

    /**
     * Only a non-null, non-free cost in Currency.RW is eligible.
     */
    private boolean isRwSnoozeEligibleForCost(Cost<ICurrency> cost) {
        if (cost == null) {
            return false;
        }
        if (cost.getCurrency() != Currency.RW) {
            return false;
        }
        return !cost.isFree();
    }

    protected abstract Cost<ICurrency> getCost();
}
