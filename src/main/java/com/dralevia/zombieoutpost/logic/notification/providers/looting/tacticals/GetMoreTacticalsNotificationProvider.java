/*
 * Groups the ten-draw, twenty-draw and RW tacticals providers under one notification by
 * registering them as dependencies with the notifications manager on construction; it adds no
 * counting of its own.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.RWTacticalsNotificationProvider;

public class GetMoreTacticalsNotificationProvider extends ANotificationProvider {

    public GetMoreTacticalsNotificationProvider() {
        NotificationsManager.addDependency(this, Draw10TacticalsNotificationProvider.class);
        NotificationsManager.addDependency(this, Draw20TacticalsNotificationProvider.class);
        NotificationsManager.addDependency(this, RWTacticalsNotificationProvider.class);
    }

}
