/*
 * Counts reasons to send the player to work: one for having no unlocked slots and one for
 * BaseNotificationProvider reporting zero, so the raw count is 0 to 2. It declares dependencies on
 * three other providers and refreshes itself on level-up and on the first slot unlock. The
 * reported count subtracts the base provider's count cached in updateDependencyNotificationCount,
 * and the priority always equals the RED minimum.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.LevelUpEvent;
import com.dralevia.zombieoutpost.events.SlotUnlocked;

public class GoToWorkNotificationProvider extends ANotificationProvider implements EventListener {

    /**
     * Set only in updateDependencyNotificationCount; until then it is 0 and nothing is subtracted.
     */
    private int cachedBaseNotificationCount = 0;

    public GoToWorkNotificationProvider () {
        minPriority = Priority.RED;

        API.get(EventModule.class).registerEventListener(this);
        NotificationsManager.addDependency(this, BaseNotificationProvider.class);
        NotificationsManager.addDependency(this, CustomGoToWorkForRescueNotificationProvider.class);
        NotificationsManager.addDependency(this, TravelNotificationProvider.class);
    }

    @Override
    public void updateNotificationCount() {
        this.notificationCount = 0;

        // See how many slots are unlocked
        if (API.get(SaveData.class).getUnlockedSlotsCount() == 0) {
            notificationCount++;
        }

        final int freeSlots = NotificationsManager.getNotification(BaseNotificationProvider.class).getNotificationCount();
        if (freeSlots == 0) {
            notificationCount++;
        }
    }

    @Override
    public int getNotificationCount () {
        // Example: a raw count of 2 with a cached base count of 0 reports 2, while the same raw
        // count with a cached 1 reports 1.
        return super.getNotificationCount() - cachedBaseNotificationCount;
    }

    @Override
    public Priority getPriority () {
        return minPriority;
    }

    @EventHandler
    public void onSlotUnlocked (SlotUnlocked slotUnlocked) {
        // Checks for exactly 1, so only the first unlock triggers a refresh here; later unlocks do
        // not.
        if (API.get(SaveData.class).getUnlockedSlotsCount() == 1) {
            // When first slot is unlocked, we have to show
            NotificationsManager.updateNotificationState(this);
        }
    }

    @EventHandler
    public void onLevelUp (LevelUpEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @Override
    public void updateDependencyNotificationCount () {
        // The superclass update runs first, and the cache is then taken from the base provider's
        // current count.
        super.updateDependencyNotificationCount();
        cachedBaseNotificationCount = NotificationsManager.getNotification(BaseNotificationProvider.class).getNotificationCount();
    }
}
