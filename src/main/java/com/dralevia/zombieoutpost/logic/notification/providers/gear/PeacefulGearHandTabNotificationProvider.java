/*
 * Applies the shared gear tab counting to the HAND slot, covering only hand items and blueprints.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.gear;

import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;

public class PeacefulGearHandTabNotificationProvider extends APeacefulGearTabNotificationProvider {

    @Override
    protected PeacefulGearSlot getSlot() {
        return PeacefulGearSlot.HAND;
    }

}
