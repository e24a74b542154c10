/*
 * Declares the two calls that switch an implementer between equipped and unequipped.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.interfaces;

public interface Equipable {


    void setEquipped();

    void setUnequipped();



}
