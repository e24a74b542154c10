/*
 * Arena daily reward notification that overrides no counting logic of its own; its constructor
 * only fixes the minimum priority at RED.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.arena;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;

public class ArenaDailyRewardNotificationProvider extends ANotificationProvider {

    public ArenaDailyRewardNotificationProvider() {
        minPriority = INotificationProvider.Priority.RED;
    }

}
