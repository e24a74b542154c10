/*
 * Groups the seven per-pass subscription providers under one red-priority provider. The
 * constructor registers each pass provider with NotificationsManager as a dependency of this
 * instance. updateAll asks the manager to refresh the state of each of those providers by class.
 * The count itself is not overridden here, so it comes from ANotificationProvider.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.sub;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class SubscriptionDailyClaimNotificationProvider extends ANotificationProvider {

    public SubscriptionDailyClaimNotificationProvider() {
        minPriority = INotificationProvider.Priority.RED;

        // These are the same seven classes that getProviderClass returns and that updateAll
        // refreshes. A pass left out of this list would not be linked to this provider.
        NotificationsManager.addDependency(this, BaseSubscriptionNotifProvider.AdTicketProvider.class);
        NotificationsManager.addDependency(this, BaseSubscriptionNotifProvider.ElitePassProvider.class);
        NotificationsManager.addDependency(this, BaseSubscriptionNotifProvider.MissionPassProvider.class);
        NotificationsManager.addDependency(this, BaseSubscriptionNotifProvider.LootingPassProvider.class);
        NotificationsManager.addDependency(this, BaseSubscriptionNotifProvider.TradingPassProvider.class);
        NotificationsManager.addDependency(this, BaseSubscriptionNotifProvider.FarmingPassProvider.class);
        NotificationsManager.addDependency(this, BaseSubscriptionNotifProvider.FightingPassProvider.class);

    }

    /**
     * Static, so it can be called without an instance. It refreshes only the seven pass providers
     * and does not update this provider directly.
     */
    public static void updateAll() {
        NotificationsManager.updateNotificationState(BaseSubscriptionNotifProvider.AdTicketProvider.class);
        NotificationsManager.updateNotificationState(BaseSubscriptionNotifProvider.ElitePassProvider.class);
        NotificationsManager.updateNotificationState(BaseSubscriptionNotifProvider.MissionPassProvider.class);
        NotificationsManager.updateNotificationState(BaseSubscriptionNotifProvider.LootingPassProvider.class);
        NotificationsManager.updateNotificationState(BaseSubscriptionNotifProvider.TradingPassProvider.class);
        NotificationsManager.updateNotificationState(BaseSubscriptionNotifProvider.FarmingPassProvider.class);
        NotificationsManager.updateNotificationState(BaseSubscriptionNotifProvider.FightingPassProvider.class);
    }
}
