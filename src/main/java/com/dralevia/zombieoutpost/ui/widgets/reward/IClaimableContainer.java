/*
 * Defines a four-state claim lifecycle in which setting a state dispatches to its display method.
 * Every display default first hides all views through the four disable hooks. The disable hooks do
 * nothing by default, so an implementer that overrides none of them gets state dispatch without
 * any view changes. claim is left to implementers.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward;

public interface IClaimableContainer {
    /**
     * A null state makes the enum switch throw a NullPointerException.
     */
    default void setCurrentState(State state) {
        switch (state) {
            case CLAIMABLE -> displayClaimableView();
            case PROGRESS -> displayProgressView();
            case CLAIMED -> displayClaimedView();
            case LOCKED -> displayLockedView();
        }
    }

    default void setClaimableState() {
        setCurrentState(State.CLAIMABLE);
    }

    default void setClaimedState() {
        setCurrentState(State.CLAIMED);
    }

    default void setProgressState() {
        setCurrentState(State.PROGRESS);
    }

    default void setLockedState() {
        setCurrentState(State.LOCKED);
    }

    State getCurrentState();

    default void disableAllViews() {
        disableClaimableView();
        disableClaimedView();
        disableProgressView();
        disableLockedView();
    }

    default void disableClaimableView() {
    }

    default void disableClaimedView() {
    }

    default void disableProgressView() {
    }

    default void disableLockedView() {
    }

    default void displayClaimableView() {
        disableAllViews();
    }

    default void displayClaimedView() {
        disableAllViews();
    }

    default void displayProgressView() {
        disableAllViews();
    }

    default void displayLockedView() {
        disableAllViews();
    }

    void claim();

    enum State {
        PROGRESS,
        CLAIMED,
        CLAIMABLE,
        LOCKED
    }
}
