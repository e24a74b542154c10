/*
 * Arena rewards provider whose only behaviour is registering the daily reward provider as its
 * dependency through NotificationsManager, leaving all counting to the base class.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.arena;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class ArenaRewardsNotificationProvider extends ANotificationProvider {

    public ArenaRewardsNotificationProvider() {
        NotificationsManager.addDependency(this, ArenaDailyRewardNotificationProvider.class);
    }
}
