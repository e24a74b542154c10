/*
 * Reports how many tacticals are ready to enhance, taken as the size of the list the tacticals
 * service returns, with red as the minimum priority.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals;

import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;

public class EnhanceAllNotificationProvider extends ANotificationProvider {

    public EnhanceAllNotificationProvider() {
        this.minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        MissionsManager.Tacticals tacticalsService = MissionsManager.Tacticals.get();
        // The whole count is replaced on each call, so no reset is needed beforehand.
        notificationCount = tacticalsService.getTacticalsReadyToEnhance().size;
    }

}
