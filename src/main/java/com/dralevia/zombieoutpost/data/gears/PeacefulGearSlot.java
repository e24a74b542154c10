/*
 * Names the four peaceful gear slots and ties each one to the notification provider class for its
 * gear tab, which callers read through getNotificationProviderClass.
 */
package com.dralevia.zombieoutpost.data.gears;

import com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.gear.APeacefulGearTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.gear.PeacefulGearAccessoryTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.gear.PeacefulGearBodyTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.gear.PeacefulGearHandTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.gear.PeacefulGearHeadTabNotificationProvider;

public enum PeacefulGearSlot {
    HEAD(PeacefulGearHeadTabNotificationProvider.class),
    BODY(PeacefulGearBodyTabNotificationProvider.class),
    HAND(PeacefulGearHandTabNotificationProvider.class),
    ACCESSORY(PeacefulGearAccessoryTabNotificationProvider.class);

    /**
     * values() returns a fresh array on each call; this one array is made once and shared by all
     * readers.
     */
    public static final PeacefulGearSlot[] CACHED = values();

    /**
     * Holds a class object rather than an instance, so the enum itself creates no providers.
     */
    private final Class<? extends APeacefulGearTabNotificationProvider> notificationProviderClass;

    public Class<? extends APeacefulGearTabNotificationProvider> getNotificationProviderClass () {
        return notificationProviderClass;
    }

    PeacefulGearSlot(Class<? extends APeacefulGearTabNotificationProvider> notificationProviderClass) {
        this.notificationProviderClass = notificationProviderClass;
    }

}
