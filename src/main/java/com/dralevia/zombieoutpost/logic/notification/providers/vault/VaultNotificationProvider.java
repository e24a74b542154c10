/*
 * Vault notification provider with no counting logic of its own; its constructor links the upgrade
 * and unlock providers to it as dependencies through NotificationsManager.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.vault;

import com.dralevia.engine.events.EventListener;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class VaultNotificationProvider extends ANotificationProvider implements EventListener {

    public VaultNotificationProvider() {
        NotificationsManager.addDependency(this, VaultUpgradeNotificationProvider.class);
        NotificationsManager.addDependency(this, VaultUnlockNotificationProvider.class);
    }

}
