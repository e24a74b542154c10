/*
 * Aggregates the missions, profit modes, daily streak, spinner and daily tasks providers into one
 * home base badge, registering them as dependencies in the constructor. Its count comes from the
 * inherited calculation. Whether the count is recomputed directly or because a dependency changed,
 * it then asks NotificationsManager to refresh the trade and looting page providers as well.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.zombieoutpost.logic.notification.providers.looting.LootingPageNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.MissionsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.ProfitModesNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.timequest.DailyTasksNotificationProvider;

public class HomeBaseImportantTasksNotificationProvider extends ANotificationProvider {

    public HomeBaseImportantTasksNotificationProvider() {
        NotificationsManager.addDependency(this, MissionsNotificationProvider.class);
        NotificationsManager.addDependency(this, ProfitModesNotificationProvider.class);
        NotificationsManager.addDependency(this, DailyStreakNotificationProvider.class);
        NotificationsManager.addDependency(this, SpinnerNotificationProvider.class);
        NotificationsManager.addDependency(this, DailyTasksNotificationProvider.class);
    }

    @Override
    public void updateNotificationCount() {
        // The inherited update runs first, and then the trade and looting page providers are
        // refreshed; the dependency path below refreshes the same pair.
        super.updateNotificationCount();

        NotificationsManager.updateNotificationState(TradeNotificationProvider.class);
        NotificationsManager.updateNotificationState(LootingPageNotificationProvider.class);
    }

    @Override
    public void updateDependencyNotificationCount() {
        super.updateDependencyNotificationCount();

        NotificationsManager.updateNotificationState(TradeNotificationProvider.class);
        NotificationsManager.updateNotificationState(LootingPageNotificationProvider.class);
    }
}
