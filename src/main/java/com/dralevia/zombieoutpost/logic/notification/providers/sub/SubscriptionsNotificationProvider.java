/*
 * A top-level subscriptions provider that registers the daily-claim and daily-gem providers as its
 * dependencies and reports nothing until SubscriptionSystem is unlocked.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.sub;

import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class SubscriptionsNotificationProvider extends ANotificationProvider {

    public SubscriptionsNotificationProvider() {
        NotificationsManager.addDependency(this, SubscriptionDailyClaimNotificationProvider.class);
        NotificationsManager.addDependency(this, SubscriptionDailyGemNotificationProvider.class);
    }

    @Override
    public int getNotificationCount() {
        // The gate is in the getter, not the update, so the count kept by the base stays untouched
        // and shows again as soon as the system unlocks.
        if (!SubscriptionSystem.isUnlocked()) return 0;
        return super.getNotificationCount();
    }
}
