/*
 * Applies the shared gear tab counting to the BODY slot, covering only body items and blueprints.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.gear;

import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;

public class PeacefulGearBodyTabNotificationProvider extends APeacefulGearTabNotificationProvider {

    @Override
    protected PeacefulGearSlot getSlot() {
        return PeacefulGearSlot.BODY;
    }
}
