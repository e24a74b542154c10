/*
 * Locked state contract; the boolean overload picks setLocked or setUnlocked, so implementers only
 * write those two and isLocked.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.interfaces;

public interface Lockable {

    void setLocked();

    void setUnlocked();

    default void setLocked(boolean locked) {
        if(locked) {
            setLocked();
        } else {
            setUnlocked();
        }
    }

    boolean isLocked();



}
