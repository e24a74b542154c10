/*
 * Top-level cosmetics provider with no count logic of its own. Its constructor only declares
 * dependencies on the avatar, characters tab, title and frame providers through
 * NotificationsManager, and the achievement provider is not among them.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.cosmetics;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class CosmeticsNotificationsProvider extends ANotificationProvider {

    public CosmeticsNotificationsProvider () {
        NotificationsManager.addDependency(this, AvatarNotificationProvider.class);
        NotificationsManager.addDependency(this, CharactersTabNotificationProvider.class);
        NotificationsManager.addDependency(this, TitleNotificationProvider.class);
        NotificationsManager.addDependency(this, FrameNotificationProvider.class);
    }

}
