/*
 * Lets an item report whether it can be swapped, enter a swappable state with a callback that
 * receives the swap target, and leave that state.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.interfaces;

public interface IInvSwappable<T> {
    boolean canBeSwappable();
    void setSwappableState(OnSwapRunnable<T> runnable);
    void disableSwappableState();
    interface OnSwapRunnable<T>{
        void swap(T to);
    }
}
