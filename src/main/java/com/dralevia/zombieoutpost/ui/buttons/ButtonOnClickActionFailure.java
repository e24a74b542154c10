/*
 * Callback that receives an error message when a button's click action fails.
 */
package com.dralevia.zombieoutpost.ui.buttons;

public interface ButtonOnClickActionFailure {

    void onFailure(String error);

}
