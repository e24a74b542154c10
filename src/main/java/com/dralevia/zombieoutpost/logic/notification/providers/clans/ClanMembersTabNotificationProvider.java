/*
 * Members tab badge with no dependencies or count logic; its getNotificationCount override returns
 * the inherited value unchanged.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.clans;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;

public class ClanMembersTabNotificationProvider extends ANotificationProvider {

    @Override
    public int getNotificationCount() {
        return super.getNotificationCount();
    }
}
