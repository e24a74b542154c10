/*
 * Aggregate ASM renovate notification with no counting of its own: its constructor registers the
 * station unlock and station renovate providers with NotificationsManager as its dependencies.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.awesome;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class ASMRenovateNotificationProvider extends ANotificationProvider implements IASMLteNotificationProvider {

    public ASMRenovateNotificationProvider() {
        NotificationsManager.addDependency(this, ASMStationUnlockNotificationProvider.class);
        NotificationsManager.addDependency(this, ASMStationRenovateNotificationProvider.class);
    }
}
