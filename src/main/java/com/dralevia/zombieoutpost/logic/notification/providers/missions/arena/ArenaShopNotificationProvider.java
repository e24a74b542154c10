/*
 * Arena shop notification whose only setup is taking ArenaShopFreeTeethNotificationProvider as a
 * dependency; counting and priority come from ANotificationProvider.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.arena;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class ArenaShopNotificationProvider extends ANotificationProvider {
    public ArenaShopNotificationProvider() {
        NotificationsManager.addDependency(this, ArenaShopFreeTeethNotificationProvider.class);
    }
}
