/*
 * Counts the items in an enhancement manager's inventory that the manager reports can be enhanced,
 * with the subclass supplying the manager.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.universal;

import com.dralevia.zombieoutpost.logic.missions.managers.enhance.AEnhancementManager;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasLevel;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasQuantity;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;

public abstract class AEnhanceNotificationProvider<T extends AEnhancementManager<I>, I extends HasLevel & HasQuantity> extends ANotificationProvider {

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;

        T enhancementManager = getEnhancementManager();

        // The inventory is read through the manager on each pass, and each enhanceable item adds
        // one. For example, 3 enhanceable items out of 5 give 3, and an empty inventory gives 0.
        for (int i = 0; i < enhancementManager.getInventory().size; i++) {
            I item = enhancementManager.getInventory().get(i);
            boolean can = enhancementManager.canEnhance(item);

            if (can) {
                notificationCount++;
            }
        }
    }

    protected abstract T getEnhancementManager();
}
