/*
 * Handles no unlock events itself and registers OwnCharactersNotificationProvider as its
 * dependency in NotificationsManager.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.cosmetics;

import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class CharactersTabNotificationProvider extends ACosmeticNotificationProvider {

    public CharactersTabNotificationProvider () {
        NotificationsManager.addDependency(this, OwnCharactersNotificationProvider.class);
    }

}
