/*
 * Arena daily reward provider that only sets its minimum priority to RED and otherwise keeps every
 * behaviour inherited from ANotificationProvider.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.arena;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;

public class ArenaDailyRewardNotificationProvider extends ANotificationProvider {
    public ArenaDailyRewardNotificationProvider() {
        this.minPriority = INotificationProvider.Priority.RED;
    }
}
