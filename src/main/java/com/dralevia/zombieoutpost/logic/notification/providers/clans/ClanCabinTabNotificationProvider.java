/*
 * Places the clan join-requests provider under the cabin tab badge by registering it as this
 * provider's only dependency.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.clans;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class ClanCabinTabNotificationProvider extends ANotificationProvider {

    public ClanCabinTabNotificationProvider() {
        NotificationsManager.addDependency(this, ClanJoinRequestsNotificationProvider.class);
    }
}
