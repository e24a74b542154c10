/*
 * Reports a count that is pushed in from outside. updateNotificationCount copies the last value
 * given to setLastReportedAmount, which is 0 until one is set, and the minimum priority is fixed
 * at RED.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.rush;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;

public class RushRewardClaimNotificationProvider extends ANotificationProvider {
    private int lastReportedAmount;

    public RushRewardClaimNotificationProvider() {
        super();
    }

    public void setLastReportedAmount(int lastReportedAmount) {
        // Storing the value does not trigger a refresh; it appears only at the next count update.
        this.lastReportedAmount = lastReportedAmount;
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = lastReportedAmount;
    }


    @Override
    public INotificationProvider.Priority getMinPriority() {
        return INotificationProvider.Priority.RED;
    }
}
