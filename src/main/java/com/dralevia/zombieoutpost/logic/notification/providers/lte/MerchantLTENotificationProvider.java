/*
 * Counts merchant limited-time-event rewards the player could buy right now, which sets the
 * notification count of this RED-priority provider. The event must be injected through setLte;
 * until then the count stays zero.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.lte;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.dralevia.zombieoutpost.logic.lte.merchant.MerchantLTEData;
import com.dralevia.zombieoutpost.logic.lte.merchant.MerchantLte;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;

public class MerchantLTENotificationProvider extends ANotificationProvider {

    private MerchantLte lte;

    public void setLte(MerchantLte lte) {
        this.lte = lte;
    }

    public MerchantLTENotificationProvider() {
        this.minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        // Reset first so a missing event or no affordable reward leaves zero rather than a stale
        // count.
        notificationCount = 0;

        if (lte == null) return;

        Array<?> rewards = lte.getRewardPath();
        IntArray purchased = lte.getLteData().getProductsPurchased();
        MerchantLTEData lteData = lte.getLteData();

        // Reward indices double as product ids in the purchased list. Example: currency 50, costs
        // 30, 60, 20, purchased {0} gives count 1 (index 2 only).
        for (int i = 0; i < rewards.size; i++) {
            if(!purchased.contains(i)) {
                if(lteData.getLteCurrencyCount() >= lte.getCostForReward(i)) {
                    notificationCount++;
                }
            }
        }
    }
}
