/*
 * Has no counting logic of its own; its constructor registers four providers as dependencies:
 * GetMoreTacticals, EnhanceAll, EquipTacticals and RWTacticals. RWTacticalsNotificationProvider is
 * added here directly and also under GetMoreTacticalsNotificationProvider.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.tacticals;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class TacticalNotificationProvider extends ANotificationProvider {

    public TacticalNotificationProvider() {

        NotificationsManager.addDependency(this, GetMoreTacticalsNotificationProvider.class);
        NotificationsManager.addDependency(this, EnhanceAllNotificationProvider.class);
        NotificationsManager.addDependency(this, EquipTacticalsNotificationProvider.class);
        NotificationsManager.addDependency(this, RWTacticalsNotificationProvider.class);
    }
}
