/*
 * Click action that reports its outcome through the success or failure callbacks.
 */
package com.dralevia.zombieoutpost.ui.buttons;

public interface ButtonOnClickRunnable {

    void run(ButtonOnClickActionSuccess success, ButtonOnClickActionFailure failure);

}
