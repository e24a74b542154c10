/*
 * Supplies the free-claim cost from the subscription game data as the cost that
 * LimitedRwNotificationProvider works with, and adds no other logic.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.sub;

import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;

public class SubscriptionDailyGemNotificationProvider extends LimitedRwNotificationProvider {

    @Override
    protected Cost<ICurrency> getCost() {
        return GameData.get().getSubscriptionsData().getFreeClaimCost();
    }
}
