/*
 * Tracks one unlockable feature's state (locked, unlocked or active) and ties it to event
 * listening: while locked or unlocked the feature is registered as an event listener, and once
 * active it asks the event module to disable it later. lock, unlock and activate run the subclass
 * hook before storing the new state. setState only stores the state and adjusts listening, and
 * onUiReady later replays the hook that matches the stored state.
 */
package com.dralevia.engine.logic.tutorial;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager.FeatureState;

public abstract class AbstractFeature implements EventListener {

    /**
     * Guards registerObserver so repeated lock or unlock calls register this listener only once.
     */
    private boolean isRegisteredAsObserver;

    /**
     * Stays null until initState or a transition sets it; while it is null, onUiReady runs no
     * hook.
     */
    private FeatureState state;

    public FeatureState getState() {
        return state;
    }

    protected void registerObserver() {
        if (!isRegisteredAsObserver) {
            API.get(EventModule.class).registerEventListener(this);
            isRegisteredAsObserver = true;
        }
    }

    public void unregisterObserver() {
        API.get(EventModule.class).deferredDisable(this);
    }

    protected abstract void initState();

    protected final void lock() {
        onLock();

        state = FeatureState.LOCKED;

        registerObserver();
    }
    protected final void unlock() {
        onUnlock();

        state = FeatureState.UNLOCKED;

        registerObserver();
    }

    public final void activate() {
        onActivate();

        state = FeatureState.ACTIVE;

        // The event module defers the disabling, so the listener is only queued for removal when
        // the activation event fires.
        unregisterObserver();

        FeatureActivatedEvent.fire(this);
    }

    protected abstract void onLock();
    protected abstract void onUnlock();
    protected abstract void onActivate();

    public abstract String getUnlockDescription();

    protected abstract String getName();

    /**
     * Runs no on* hook, unlike lock, unlock and activate; onUiReady later calls the hook for
     * whatever state was stored here.
     */
    public void setState(FeatureState state) {
        this.state = state;

        if (this.state == FeatureState.LOCKED) {
            registerObserver();
        } else if (this.state == FeatureState.UNLOCKED) {
            registerObserver();
        } else if (this.state == FeatureState.ACTIVE) {
            unregisterObserver();
        }
    }

    /**
     * This is called after all state init was done.
     */
    public void onUiReady() {
        if (this.state == FeatureState.LOCKED) {
            onLock();
        } else if (this.state == FeatureState.UNLOCKED) {
            onUnlock();
        } else if (this.state == FeatureState.ACTIVE) {
            onActivate();
        }
    }
}
