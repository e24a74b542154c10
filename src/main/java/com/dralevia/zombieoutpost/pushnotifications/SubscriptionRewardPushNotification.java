/*
 * Notification set for the next reward claim of the subscription product
 * "com.dralevia.zombieoutpost.bunkersociety". It uses the next-claim time from SubscriptionManager
 * and the platform clock.
 */
package com.dralevia.zombieoutpost.pushnotifications;

import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pushnotifications.APushNotification;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.SubscriptionManager;

public class SubscriptionRewardPushNotification extends APushNotification {

    public SubscriptionRewardPushNotification() {
        super(
                "SUBSCRIPTION_REWARD",
                "subscription_reward",
                4,
                I18NKeys.NOTIF_REWARDS_TITLE.getKey(),
                I18NKeys.NOTIF_REWARDS_DESC.getKey(),
                false,
                I18NKeys.NOTIF_REWARDS_DESC.getKey()
        );
    }

    @Override
    public int getDelayInSeconds() {
        SubscriptionManager calendarManager = API.get(SubscriptionManager.class);
        long inAppMilliseconds = calendarManager.getTimestampOfNextClaimMillis("com.dralevia.zombieoutpost.bunkersociety");
        // A next-claim timestamp of zero or less gives a delay of 0.
        if (inAppMilliseconds <= 0) {
            return 0;
        }

        long difference = inAppMilliseconds - API.get(PlatformUtils.class).Misc().currentTimeMillis();
        // Example: a claim 90,000 ms ahead gives 90 seconds.
        return (int) difference / 1000;
    }
}
