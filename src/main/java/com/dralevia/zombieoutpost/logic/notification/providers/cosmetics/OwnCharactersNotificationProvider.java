/*
 * Counts characters unlocked but not yet seen by adding the name from each CharacterUnlockEvent to
 * the inherited set. The characters tab provider registers this class as its dependency.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.cosmetics;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.zombieoutpost.events.missions.CharacterUnlockEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;

public class OwnCharactersNotificationProvider extends ACosmeticNotificationProvider {

    public OwnCharactersNotificationProvider () {
        // Sets the same RED minimum as the base constructor, which has already run by this point.
        minPriority = INotificationProvider.Priority.RED;
    }


    @EventHandler(priority = EventPriority.HIGH)
    public void onCharacterUnlocked (CharacterUnlockEvent event) {
        addJustUnlockedNotification(event.getName());
    }

}
