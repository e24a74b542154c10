/*
 * Base for widgets that show one view per claim state, keeping the views in stateViewMap and
 * switching between them by visibility. A subclass calls initStates to build the views through its
 * factory methods, then addStateViews to attach them. setCurrentState records the state and hands
 * it to the interface default, which calls the matching display method. Each display override
 * hides every view and shows only the one for that state, or none when that state has no view.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.logic.PressableTable;

public abstract class AClaimableContainer extends PressableTable implements IClaimableContainer {
    protected final ObjectMap<State, Actor> stateViewMap = new ObjectMap<>();
    protected State currentState;

    public ObjectMap<State, Actor> getStateViewMap() {
        return stateViewMap;
    }

    @Override
    public State getCurrentState() {
        return currentState;
    }

    protected void initStates() {
        // Every state gets a key here even when its factory returns null, so disableAllViews
        // visits all four states.
        stateViewMap.put(State.CLAIMABLE, initClaimableView());
        stateViewMap.put(State.CLAIMED, initClaimedView());
        stateViewMap.put(State.PROGRESS, initProgressView());
        stateViewMap.put(State.LOCKED, initLockedState());
    }

    @Override
    public void setCurrentState(State state) {
        // The field is set before dispatch, so display methods and their overrides already see the
        // new state.
        this.currentState = state;
        IClaimableContainer.super.setCurrentState(state);
    }

    protected void addStateViews() {
        for (ObjectMap.Entry<State, Actor> stateActorEntry : stateViewMap.iterator()) {
            // States without a view, such as LOCKED by default, hold a null value and are skipped.
            if (stateActorEntry.value == null) continue;
            addActor(stateActorEntry.value);
        }
    }

    public Actor getView(State state) {
        return stateViewMap.get(state, null);
    }

    /**
     * Returns null by default, so the locked state shows no view unless a subclass overrides this.
     */
    protected Actor initLockedState() {
        return null;
    }

    protected abstract Actor initClaimableView();

    protected abstract Actor initClaimedView();

    protected abstract Actor initProgressView();

    @Override
    public void displayClaimableView() {
        // The interface default already calls disableAllViews, and displayView hides all views
        // again before showing the chosen one.
        IClaimableContainer.super.displayClaimableView();
        displayView(getView(State.CLAIMABLE));
    }

    @Override
    public void displayClaimedView() {
        IClaimableContainer.super.displayClaimedView();
        displayView(getView(State.CLAIMED));
    }

    @Override
    public void displayProgressView() {
        IClaimableContainer.super.displayProgressView();
        displayView(getView(State.PROGRESS));
    }

    @Override
    public void displayLockedView() {
        IClaimableContainer.super.displayLockedView();
        displayView(getView(State.LOCKED));
    }

    /**
     * Hides every view first, so at most one view is visible; a null view leaves all of them
     * hidden.
     */
    protected void displayView(Actor view) {
        disableAllViews();
        if (view != null) {
            view.setVisible(true);
        }
    }

    @Override
    public void disableAllViews() {
        // Visits every key in the map; disableView skips states whose view is null.
        for (ObjectMap.Entry<State, Actor> stateEntry : stateViewMap.iterator()) {
            disableView(stateEntry.key);
        }
    }

    @Override
    public void disableClaimableView() {
        disableView(State.CLAIMABLE);
    }

    @Override
    public void disableClaimedView() {
        disableView(State.CLAIMED);
    }

    @Override
    public void disableProgressView() {
        disableView(State.PROGRESS);
    }

    @Override
    public void disableLockedView() {
        disableView(State.LOCKED);
    }

    protected void disableView(State state) {
        Actor view = getView(state);
        if (view == null) return;
        view.setVisible(false);
    }
}
