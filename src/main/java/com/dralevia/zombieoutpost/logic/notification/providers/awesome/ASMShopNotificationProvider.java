/*
 * Aggregate ASM shop notification with no counting of its own: its constructor registers the ASM
 * free chest provider with NotificationsManager as its only dependency.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.awesome;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class ASMShopNotificationProvider extends ANotificationProvider implements IASMLteNotificationProvider {

    public ASMShopNotificationProvider() {
        NotificationsManager.addDependency(this, ASMFreeChestNotificationProvider.class);
    }
}
