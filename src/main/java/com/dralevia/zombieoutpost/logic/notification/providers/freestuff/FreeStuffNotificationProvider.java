/*
 * Free stuff provider with minimum priority PURPLE that registers the claim-all provider as its
 * dependency through NotificationsManager and otherwise relies on inherited counting.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.freestuff;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class FreeStuffNotificationProvider extends ANotificationProvider {
    public FreeStuffNotificationProvider() {
        minPriority = INotificationProvider.Priority.PURPLE;


        NotificationsManager.addDependency(this, FreeStuffClaimAllNotificationProvider.class);
    }
}
