/*
 * Callback that signals that a button's click action has completed successfully.
 */
package com.dralevia.zombieoutpost.ui.buttons;

public interface ButtonOnClickActionSuccess {

    void onComplete();

}
