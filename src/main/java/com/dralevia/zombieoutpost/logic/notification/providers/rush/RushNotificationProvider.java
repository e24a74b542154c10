/*
 * Provider for rush notifications as a whole. Its constructor registers the quest, reward-claim
 * and free-offer rush providers with NotificationsManager as its dependencies, and the class adds
 * no counting of its own.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.rush;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class RushNotificationProvider extends ANotificationProvider {

    public RushNotificationProvider() {
        NotificationsManager.addDependency(this, RushQuestNotificationProvider.class);
        NotificationsManager.addDependency(this, RushRewardClaimNotificationProvider.class);
        NotificationsManager.addDependency(this, RushFreeOfferNotificationProvider.class);
    }

}
