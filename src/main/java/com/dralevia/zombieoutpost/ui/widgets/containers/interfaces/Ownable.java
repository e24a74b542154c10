/*
 * Declares the two calls that switch an implementer between owned and not owned.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.interfaces;

public interface Ownable {


    void setOwned();

    void setNotOwned();



}
