/*
 * Notification provider for the trade shop whose constructor only registers a dependency on the
 * free-chest notification provider. It overrides nothing else.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class TradeShopNotificationProvider extends ANotificationProvider {
    public TradeShopNotificationProvider() {
        NotificationsManager.addDependency(this, FreeChestNotificationProvider.class);
    }
}
