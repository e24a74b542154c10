/*
 * Places the clan war rewards provider, which sits in the parent providers package, under the clan
 * war tab badge by registering it as this provider's only dependency with NotificationsManager.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.clans;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.ClanWarRewardsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class ClanWarTabNotificationProvider extends ANotificationProvider {

    public ClanWarTabNotificationProvider() {
        NotificationsManager.addDependency(this, ClanWarRewardsNotificationProvider.class);
    }
}
