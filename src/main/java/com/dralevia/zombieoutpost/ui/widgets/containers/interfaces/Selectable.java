/*
 * Selection state contract; the boolean overload picks setSelected or setUnselected, and
 * isSelected reports the current state.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.interfaces;

public interface Selectable {

    void setSelected();

    void setUnselected();

    default void setSelected(boolean state) {
        if(state) {
            setSelected();
        } else {
            setUnselected();
        }
    }

    boolean isSelected();
}
