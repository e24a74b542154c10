/*
 * Counts the tacticals that MissionsManager.Tacticals reports as ready to enhance, taken as the
 * size of that list, and sets the inherited minPriority to RED; an empty list gives zero.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.tacticals;

import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;

public class EnhanceAllNotificationProvider extends ANotificationProvider {

    public EnhanceAllNotificationProvider() {
        this.minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = MissionsManager.Tacticals.get().getTacticalsReadyToEnhance().size;
    }
}
