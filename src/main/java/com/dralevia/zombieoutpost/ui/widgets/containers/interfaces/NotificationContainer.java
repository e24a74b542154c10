/*
 * Shows or hides a notification; the boolean overload picks showNotification or hideNotification,
 * so callers can pass a flag directly.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.interfaces;

public interface NotificationContainer {
    void showNotification();

    void hideNotification();

    default void showNotification(boolean hasNotification) {
        if(hasNotification) {
            showNotification();
        } else {
            hideNotification();
        }
    }

}
