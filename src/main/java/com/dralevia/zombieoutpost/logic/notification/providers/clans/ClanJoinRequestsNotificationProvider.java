/*
 * Reports the number of pending clan join requests as the count, with a red minimum priority, but
 * only to players whose role can approve requests. Without a clans manager or own clan data, the
 * count is 0.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.clans;

import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;

public class ClanJoinRequestsNotificationProvider extends ANotificationProvider {

    public ClanJoinRequestsNotificationProvider() {
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        ClansManager clansManager = ClansManager.get();
        if(clansManager == null || clansManager.getOwnClanData() == null) {
            notificationCount = 0;
            return;
        }

        // Members lacking approval rights see 0 even if, say, 4 requests are pending.
        if (ClansRoleManager.hasApproveRequestsPermission()) {
            notificationCount = clansManager.getClanApplicationsManager().getPendingJoinRequestsCount();
        } else {
            notificationCount = 0;
        }
    }
}
