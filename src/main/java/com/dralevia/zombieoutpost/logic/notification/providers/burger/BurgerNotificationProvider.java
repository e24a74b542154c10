/*
 * Combines the inbox, support and account providers under one badge by registering each as a
 * dependency with NotificationsManager; it adds no count logic of its own, so its state comes only
 * from those dependencies.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.burger;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class BurgerNotificationProvider extends ANotificationProvider {

    public BurgerNotificationProvider() {

        NotificationsManager.addDependency(this, InboxNotificationProvider.class);
        NotificationsManager.addDependency(this, SupportNotificationProvider.class);
        NotificationsManager.addDependency(this, AccountNotificationProvider.class);
    }
}
