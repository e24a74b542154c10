/*
 * Contract for UI pieces whose displayed state can be recomputed through reEvaluate.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

public interface Updatable {

    public void reEvaluate();

}
