/*
 * Top-level tactical notification that, on construction, registers the get-more, enhance-all,
 * equip and RW tacticals providers as dependencies, so the RW provider is registered both here and
 * under the get-more group.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.RWTacticalsNotificationProvider;

public class TacticalNotificationProvider extends ANotificationProvider {


    public TacticalNotificationProvider() {
        NotificationsManager.addDependency(this, GetMoreTacticalsNotificationProvider.class);
        NotificationsManager.addDependency(this, EnhanceAllNotificationProvider.class);
        NotificationsManager.addDependency(this, EquipTacticalsNotificationProvider.class);
        NotificationsManager.addDependency(this, RWTacticalsNotificationProvider.class);

    }
}
