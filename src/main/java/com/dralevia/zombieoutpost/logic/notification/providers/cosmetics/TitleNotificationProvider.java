/*
 * Counts unseen title unlocks, since each TitleUnlockEvent, handled at HIGH priority, adds its
 * name to the inherited just-unlocked set.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.cosmetics;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.zombieoutpost.events.missions.TitleUnlockEvent;

public class TitleNotificationProvider extends ACosmeticNotificationProvider {

    @EventHandler(priority = EventPriority.HIGH)
    public void onTitleUnlocked (TitleUnlockEvent event) {
        addJustUnlockedNotification(event.getName());
    }

}
