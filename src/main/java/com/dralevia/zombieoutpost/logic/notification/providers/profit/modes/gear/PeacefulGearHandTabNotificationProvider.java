/*
 * Binds the per-slot tab badge logic to the HAND slot, for both inventory filtering and the
 * suggestion lookup.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.gear;

import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;

public class PeacefulGearHandTabNotificationProvider extends APeacefulGearTabNotificationProvider {

    @Override
    protected PeacefulGearSlot getSlot() {
        return PeacefulGearSlot.HAND;
    }
}
