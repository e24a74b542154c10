/*
 * Raises a red-priority badge for a single subscription pass when that pass can be claimed or
 * bought. Each nested subclass fixes which Subscription the shared counting logic asks
 * SubscriptionSystem about. getProviderClass maps a Subscription back to the matching nested
 * class, so callers can address the provider by type. The nested classes, this switch and the
 * lists in SubscriptionDailyClaimNotificationProvider name the same seven passes, so a new pass
 * has to be added in all three places.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.sub;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;

public abstract class BaseSubscriptionNotifProvider extends ANotificationProvider {

    public BaseSubscriptionNotifProvider() {
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        super.updateNotificationCount();

        // The count is reset after the base update runs, so anything the base left in
        // notificationCount is discarded, and the result here is always 0 or 1.
        notificationCount = 0;

        Subscription subscription = getSubscription();

        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
        // Either condition is enough on its own, and a pass that is both claimable and purchasable
        // still counts once, not twice.
        if (subscriptionSystem.canBeClaimed(subscription) || subscriptionSystem.canTryPurchase(subscription)) {
            notificationCount++;
        }
    }

    protected abstract Subscription getSubscription();

    public static class AdTicketProvider extends BaseSubscriptionNotifProvider {
        @Override
        protected Subscription getSubscription() {
            return Subscription.AD_TICKET_PASS;
        }
    }

    public static class ElitePassProvider extends BaseSubscriptionNotifProvider {
        @Override
        protected Subscription getSubscription() {
            return Subscription.ELITE_PASS;
        }
    }

    public static class TradingPassProvider extends BaseSubscriptionNotifProvider {
        @Override
        protected Subscription getSubscription() {
            return Subscription.TRADING_PASS;
        }
    }

    public static class LootingPassProvider extends BaseSubscriptionNotifProvider {
        @Override
        protected Subscription getSubscription() {
            return Subscription.LOOTING_PASS;
        }
    }

    public static class MissionPassProvider extends BaseSubscriptionNotifProvider {
        @Override
        protected Subscription getSubscription() {
            return Subscription.MISSIONS_PASS;
        }
    }

    public static class FarmingPassProvider extends BaseSubscriptionNotifProvider {
        @Override
        protected Subscription getSubscription() {
            return Subscription.FARMING_PASS;
        }
    }

    public static class FightingPassProvider extends BaseSubscriptionNotifProvider {
        @Override
        protected Subscription getSubscription() {
            return Subscription.FIGHTING_PASS;
        }
    }

    /**
     * Returns the nested provider class for a pass so that code can look up or refresh that
     * provider by class. Any Subscription constant not listed falls to the default branch and
     * yields null, which callers must handle.
     */
    public static Class<? extends BaseSubscriptionNotifProvider> getProviderClass(Subscription subscription) {
        return switch (subscription) {
            case AD_TICKET_PASS -> AdTicketProvider.class;
            case ELITE_PASS -> ElitePassProvider.class;
            case TRADING_PASS -> TradingPassProvider.class;
            case LOOTING_PASS -> LootingPassProvider.class;
            case MISSIONS_PASS -> MissionPassProvider.class;
            case FARMING_PASS -> FarmingPassProvider.class;
            case FIGHTING_PASS -> FightingPassProvider.class;
            default -> null;
        };
    }

}
