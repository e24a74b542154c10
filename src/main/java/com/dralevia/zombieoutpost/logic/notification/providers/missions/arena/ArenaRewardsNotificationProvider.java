/*
 * Arena rewards notification whose only setup is taking ArenaDailyRewardNotificationProvider as a
 * dependency; it overrides no counting or priority logic.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.arena;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class ArenaRewardsNotificationProvider extends ANotificationProvider {
    public ArenaRewardsNotificationProvider() {
        NotificationsManager.addDependency(this, ArenaDailyRewardNotificationProvider.class);
    }
}
