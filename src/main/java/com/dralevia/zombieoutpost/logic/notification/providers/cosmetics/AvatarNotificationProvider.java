/*
 * Counts avatars unlocked but not yet seen, since each AvatarUnlockEvent adds its name to the
 * inherited just-unlocked set.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.cosmetics;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.zombieoutpost.events.missions.AvatarUnlockEvent;

public class AvatarNotificationProvider extends ACosmeticNotificationProvider {




    /**
     * Runs at HIGH priority, and a repeated name is stored only once.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onAvatarUnlocked (AvatarUnlockEvent event) {
        addJustUnlockedNotification(event.getName());
    }


}
