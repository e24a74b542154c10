/*
 * Raises a single notification, at minimum priority PURPLE, whenever the free currency claim
 * system reports anything claimable.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.freestuff;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.offers.FreeCurrencyClaimSystem;

public class FreeStuffClaimAllNotificationProvider extends ANotificationProvider {
    public FreeStuffClaimAllNotificationProvider() {
        minPriority = INotificationProvider.Priority.PURPLE;
    }

    @Override
    public void updateNotificationCount() {
        // Reset each update so the count stays 0 or 1; five claimable items still give a count of
        // 1.
        notificationCount = 0;
        FreeCurrencyClaimSystem claimSystem = API.get(FreeCurrencyClaimSystem.class);
        if (claimSystem.getClaimAblesAmount() > 0) {
            notificationCount++;
        }
    }
}
