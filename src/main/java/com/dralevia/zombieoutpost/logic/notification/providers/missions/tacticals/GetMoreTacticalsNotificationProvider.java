/*
 * Has no counting logic of its own; its constructor registers the 10-draw, 20-draw and
 * RWTacticalsNotificationProvider classes as dependencies through
 * NotificationsManager.addDependency.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.tacticals;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class GetMoreTacticalsNotificationProvider extends ANotificationProvider {
    public GetMoreTacticalsNotificationProvider() {

        NotificationsManager.addDependency(this, Draw10TacticalsNotificationProvider.class);
        NotificationsManager.addDependency(this, Draw20TacticalsNotificationProvider.class);
        NotificationsManager.addDependency(this, RWTacticalsNotificationProvider.class);

    }
}
