/*
 * Combines the daily streak, spinner, daily tasks, rush, peaceful gear, looting, shop and missions
 * providers into one count through dependencies registered in the constructor. After either its
 * own count or its dependency count is updated, it asks NotificationsManager to refresh the trade
 * provider. As a result the trade provider is refreshed whenever this provider's counts change.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.zombieoutpost.logic.notification.providers.looting.LootingPageNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.MissionsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.gear.PeacefulGearNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.rush.GlobalRushControllerNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.timequest.DailyTasksNotificationProvider;

public class BaseNotificationProvider extends ANotificationProvider {

    public BaseNotificationProvider() {
        NotificationsManager.addDependency(this, DailyStreakNotificationProvider.class);
        NotificationsManager.addDependency(this, SpinnerNotificationProvider.class);
        NotificationsManager.addDependency(this, DailyTasksNotificationProvider.class);
        NotificationsManager.addDependency(this, GlobalRushControllerNotificationProvider.class);
        NotificationsManager.addDependency(this, PeacefulGearNotificationProvider.class);
        NotificationsManager.addDependency(this, LootingPageNotificationProvider.class);
        NotificationsManager.addDependency(this, BaseShopNotificationProvider.class);
        NotificationsManager.addDependency(this, MissionsNotificationProvider.class);
    }

    @Override
    public void updateNotificationCount() {
        super.updateNotificationCount();
        // Called after the base update, so the trade refresh happens once the new own count is
        // already in place.
        NotificationsManager.updateNotificationState(TradeNotificationProvider.class);
    }

    @Override
    public void updateDependencyNotificationCount() {
        super.updateDependencyNotificationCount();
        // Same trade refresh, here after the dependency totals and priority have been recomputed.
        NotificationsManager.updateNotificationState(TradeNotificationProvider.class);
    }
}
