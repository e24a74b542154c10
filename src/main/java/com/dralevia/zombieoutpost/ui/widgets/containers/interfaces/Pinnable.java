/*
 * Declares the two calls that switch an implementer between pinned and unpinned.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.interfaces;

public interface Pinnable {


    void setPinned();

    void setUnpinned();



}
