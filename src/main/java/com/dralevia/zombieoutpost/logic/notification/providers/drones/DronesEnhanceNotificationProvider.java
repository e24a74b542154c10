/*
 * Flags owned drone parts that DronesManager reports as upgradable, so the count is 0 or 1
 * whatever the number of such parts. The overload that takes a part type asks the same question
 * for parts of one type only. It stops at the first match, so with no owned parts of that type it
 * returns false.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.drones;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.drones.DronePart;
import com.dralevia.zombieoutpost.data.drones.DronePartType;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;

public class DronesEnhanceNotificationProvider extends ANotificationProvider {

    public DronesEnhanceNotificationProvider () {
        minPriority = INotificationProvider.Priority.ORANGE;
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;
        // a single upgradable part is enough to flag the notification
        for(DronePart dronePart : DronesManager.getSaveData().getOwnedParts()) {
            if(shouldShowNotif(dronePart)) {
                notificationCount++;
                break;
            }
        }
    }

    public boolean shouldShowNotif(DronePart part) {
        return API.get(DronesManager.class).canUpgrade(part);
    }

    public boolean shouldShowNotif(DronePartType partType) {
        for(DronePart dronePart : DronesManager.getSaveData().getOwnedParts()) {
            // Looks up each owned part's static data by id to compare its type, and parts of other
            // types are skipped.
            if(DronesManager.getPartData(dronePart.getId()).getPartType() != partType) continue;
            if(shouldShowNotif(dronePart)) {
                return true;
            }
        }
        return false;
    }





}
