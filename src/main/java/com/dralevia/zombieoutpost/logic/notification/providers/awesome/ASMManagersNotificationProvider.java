/*
 * Aggregate ASM managers notification with no counting of its own: its constructor registers the
 * manager unlock and manager upgrade providers with NotificationsManager as its dependencies.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.awesome;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class ASMManagersNotificationProvider extends ANotificationProvider implements IASMLteNotificationProvider {

    public ASMManagersNotificationProvider() {
        NotificationsManager.addDependency(this, ASMManagerUnlockNotificationProvider.class);
        NotificationsManager.addDependency(this, ASMManagerUpgradeNotificationProvider.class);
    }
}
