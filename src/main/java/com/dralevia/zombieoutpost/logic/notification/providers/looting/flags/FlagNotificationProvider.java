/*
 * Top-level flag notification whose only declared dependency is the flag upgrade provider. It adds
 * no counting or event handling of its own.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.flags;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class FlagNotificationProvider extends ANotificationProvider {

    public FlagNotificationProvider() {
        NotificationsManager.addDependency(this, FlagUpgradeNotificationProvider.class);
    }
}
