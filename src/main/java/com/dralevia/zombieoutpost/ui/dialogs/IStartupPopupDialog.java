/*
 * Declares one check, shouldPopup, that tells whether a dialog should pop up at startup.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

public interface IStartupPopupDialog {
    boolean shouldPopup();
}
