/*
 * Applies the shared gear tab counting to the ACCESSORY slot, covering only accessory items and
 * blueprints.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.gear;

import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;

public class PeacefulGearAccessoryTabNotificationProvider extends APeacefulGearTabNotificationProvider {

    @Override
    protected PeacefulGearSlot getSlot() {
        return PeacefulGearSlot.ACCESSORY;
    }
}
