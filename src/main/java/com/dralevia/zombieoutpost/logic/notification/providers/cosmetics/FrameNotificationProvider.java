/*
 * Counts unseen frame unlocks by adding the name from each FrameUnlockEvent to the inherited set.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.cosmetics;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.zombieoutpost.events.missions.FrameUnlockEvent;

public class FrameNotificationProvider extends ACosmeticNotificationProvider {

    /**
     * Uses the default priority, unlike the avatar, title and character handlers, which use HIGH.
     */
    @EventHandler
    public void onFrameUnlocked (FrameUnlockEvent event) {
        addJustUnlockedNotification(event.getName());
    }

}
