/*
 * Relays cost-state changes to one Runnable from two sources: listener callbacks on the current
 * Cost, and event-bus events filtered through CostOffsetButtonCostLogic. The cost listener exists
 * only while the subscription is attached and a cost is set. setCost swaps the listener to the new
 * cost, attach registers on the event module and then adds the listener, and detach removes both.
 * Event handlers run only while registered, and they pass the current cost, which may be null, to
 * the filter methods.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.CostListenerAdapter;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.events.list.billing.BillingSKUDetailsFetchedEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;

/**
 * Notifies a callback when the state of a cost changes, driven by cost listener callbacks and event bus events.
 */
public final class CostOffsetButtonCostStateSubscription implements EventListener {

    /**
     * Run on every relayed change; when null, notifications are dropped silently.
     */
    private final Runnable onCostStateChanged;

    private Cost<ICurrency> cost;
    private CostListenerAdapter costListener;
    /**
     * Keeps attach from registering twice and lets ensureCostListener add a cost listener only
     * while registered.
     */
    private boolean attached;

    public CostOffsetButtonCostStateSubscription(Runnable onCostStateChanged) {
        this.onCostStateChanged = onCostStateChanged;
    }

    public void setCost(Cost<ICurrency> cost) {
        // Removal must happen before the field is replaced, because removeCostListener uses
        // this.cost to find the listener's owner.
        removeCostListener();
        this.cost = cost;
        // Adds a listener only if already attached; otherwise attach adds it later.
        ensureCostListener();
    }

    public void attach() {
        if (attached) {
            return;
        }
        API.get(EventModule.class).registerEventListener(this);
        attached = true;
        // Called after attached is set because ensureCostListener returns early while unattached;
        // for example setCost then attach leaves exactly one listener on the cost.
        ensureCostListener();
    }

    public void detach() {
        if (attached) {
            API.get(EventModule.class).removeEventListener(this);
            attached = false;
        }
        // Runs even when not attached, so calling detach twice is harmless.
        removeCostListener();
    }

    @EventHandler
    public void onTicketsCountUpdatedEvent(TicketsCountUpdatedEvent event) {
        if (!CostOffsetButtonCostLogic.shouldRefreshForTicketsUpdate(cost)) {
            return;
        }
        notifyCostStateChanged();
    }

    @EventHandler
    public void onBillingSKUDetailsFetchedEvent(BillingSKUDetailsFetchedEvent event) {
        if (!CostOffsetButtonCostLogic.shouldRefreshForBillingSkuDetails(cost)) {
            return;
        }
        notifyCostStateChanged();
    }

    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated event) {
        if (!CostOffsetButtonCostLogic.shouldRefreshForCurrencyUpdate(cost, event.getCurrency())) {
            return;
        }
        notifyCostStateChanged();
    }

    @EventHandler
    public void onMissionCurrencyChanged(MissionCurrencyChangedEvent event) {
        // Mission currency events use the same currency filter as CurrencyUpdated, keyed by the
        // event's currency type.
        if (!CostOffsetButtonCostLogic.shouldRefreshForCurrencyUpdate(cost, event.getCurrencyType())) {
            return;
        }
        notifyCostStateChanged();
    }

    private void ensureCostListener() {
        // The costListener check keeps repeated attach or setCost calls from adding a second
        // listener to the same cost.
        if (!attached || cost == null || costListener != null) {
            return;
        }

        costListener = new CostListenerAdapter() {
            @Override
            public void onSubCostStateChanged() {
                notifyCostStateChanged();
            }

            @Override
            public void onAdReady() {
                notifyCostStateChanged();
            }

            @Override
            public void onAdNotReady() {
                notifyCostStateChanged();
            }
        };
        cost.addListener(costListener);
    }

    private void removeCostListener() {
        // With no cost or no listener nothing was added, so there is nothing to remove.
        if (cost == null || costListener == null) {
            return;
        }

        cost.removeListener(costListener);
        costListener = null;
    }

    private void notifyCostStateChanged() {
        if (onCostStateChanged == null) {
            return;
        }
        onCostStateChanged.run();
    }
}
