/*
 * Keeps a CostOffsetButton's displayed state in step with its cost by writing the button's cost
 * and configured fields directly, adding a cost listener, and reacting to event-bus events. The
 * controller registers on the event module as soon as it is constructed, but every handler returns
 * early until setCost has stored a non-null cost and set configured. Cost callbacks and most
 * events lead to refreshState, which re-enables the button, applies the state resolved from the
 * cost and reevaluates it. Shop lock and unlock events change the enabled flag only for IAP costs,
 * restoring it from the value saved at lock time.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.CostListenerAdapter;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.events.list.billing.BillingSKUDetailsFetchedEvent;
import com.dralevia.engine.events.list.billing.LockShopItemsEvent;
import com.dralevia.engine.events.list.billing.UnlockShopItemsEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;

/**
 * Coordinates cost/event-driven state refresh for {@link CostOffsetButton}.
 * <p>
 * The controller handles cost listener ownership, event subscriptions, IAP lock/unlock behavior,
 * and translating domain events into widget re-evaluation work.
 */
public final class CostOffsetButtonStateController implements EventListener {

    private final CostOffsetButton button;
    private CostListenerAdapter costListener;
    /**
     * Enabled flag captured at the last shop lock of an IAP cost; unlock re-enables only when it
     * is true.
     */
    private boolean wasEnabledBeforeShopLock;

    public CostOffsetButtonStateController(CostOffsetButton button) {
        this.button = button;
        API.get(EventModule.class).registerEventListener(this);
    }

    public void setCost(Cost<ICurrency> cost) {
        // The old listener is removed only when configured, which setCost sets whenever it adds a
        // listener to a non-null cost.
        if (button.configured && button.getCost() != null && costListener != null) {
            button.getCost().removeListener(costListener);
        }

        button.cost = cost;
        if (cost == null) {
            costListener = null;
            // Clearing configured makes every event handler return early until a non-null cost is
            // set again.
            button.configured = false;
            return;
        }

        // Each callback refreshes the state first and then updates the notification.
        costListener = new CostListenerAdapter() {
            @Override
            public void onSubCostStateChanged() {
                refreshState();
                button.updateNotificationInternal();
            }

            @Override
            public void onAdReady() {
                refreshState();
                button.updateNotificationInternal();
            }

            @Override
            public void onAdNotReady() {
                refreshState();
                button.updateNotificationInternal();
            }
        };

        cost.addListener(costListener);
        button.configured = true;
        // Shows the new cost's state at once instead of waiting for the first callback or event.
        refreshState();
    }

    public void refreshState() {
        // Re-enables before resolving the state, so the button stays enabled unless something
        // applied afterwards disables it.
        button.enable();
        CostState state = CostOffsetButtonCostLogic.resolveState(button.getCost());
        // A null resolved state keeps whatever state the button already has.
        if (state != null) {
            button.setCurrentState(state);
        }
        if (button.frontTable != null) {
            button.frontTable.bringBorderFront();
        }
        button.reevaluate();
    }

    public void onAct() {
        Cost<ICurrency> cost = button.getCost();
        if (cost == null || !cost.isInCooldown()) {
            return;
        }

        // Only the text is refreshed, and only while the cost is in cooldown and the button
        // already shows COOLDOWN, so the countdown updates without a full state refresh.
        if (button.getCurrentStateInternal() == CostState.COOLDOWN) {
            CostOffsetButtonStateRenderer.reevaluateText(button, CostState.COOLDOWN);
        }
    }

    @EventHandler
    public void onTicketsCountUpdatedEvent(TicketsCountUpdatedEvent event) {
        if (!button.configured) {
            return;
        }
        if (!CostOffsetButtonCostLogic.shouldRefreshForTicketsUpdate(button.getCost())) {
            return;
        }

        refreshState();
        button.updateNotificationInternal();
    }

    @EventHandler
    public void onBillingSKUDetailsFetchedEvent(BillingSKUDetailsFetchedEvent event) {
        if (!button.configured) {
            return;
        }
        if (!CostOffsetButtonCostLogic.shouldRefreshForBillingSkuDetails(button.getCost())) {
            return;
        }

        refreshState();
    }

    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated event) {
        if (!button.configured) {
            return;
        }
        if (!CostOffsetButtonCostLogic.shouldRefreshForCurrencyUpdate(button.getCost(), event.getCurrency())) {
            return;
        }

        // Unlike the other handlers, this path skips refreshState, so the current state and
        // enabled flag stay as they are.
        button.reevaluate();
        button.updateNotificationInternal();
    }

    @EventHandler
    public void onMissionCurrencyChanged(MissionCurrencyChangedEvent event) {
        if (!button.configured) {
            return;
        }
        if (!CostOffsetButtonCostLogic.shouldRefreshForCurrencyUpdate(button.getCost(), event.getCurrencyType())) {
            return;
        }

        // Here the notification updates before the refresh, the reverse of the order used in the
        // other handlers.
        button.updateNotificationInternal();
        refreshState();
    }

    @EventHandler
    public void onLockShopItemsEvent(LockShopItemsEvent event) {
        if (!button.configured) {
            return;
        }

        Cost cost = button.getCost();
        if (cost != null && cost.getCurrency() == Currency.IAP) {
            // For example, a button that is enabled at lock time is re-enabled on unlock; one that
            // is disabled at lock time stays disabled.
            wasEnabledBeforeShopLock = button.enabled;
            button.disable();
            button.callExternalUpdateLogicInternal();
        }
    }

    @EventHandler
    public void onUnlockShopItemsEvent(UnlockShopItemsEvent event) {
        if (!button.configured) {
            return;
        }

        Cost cost = button.getCost();
        // The flag keeps its value from the last lock; an unlock with no earlier lock sees the
        // default false and changes nothing.
        if (cost != null && cost.getCurrency() == Currency.IAP && wasEnabledBeforeShopLock) {
            button.enable();
            button.callExternalUpdateLogicInternal();
        }
    }
}
