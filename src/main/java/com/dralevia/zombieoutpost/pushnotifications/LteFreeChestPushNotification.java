/*
 * Notification tied to the remaining time of the "asmLteFreeChestOfferCooldown2Hour" timer. It is
 * refreshed only while an ASM rush event model exists, and only when the timer ends before that
 * event does.
 */
package com.dralevia.zombieoutpost.pushnotifications;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pushnotifications.APushNotification;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;

public class LteFreeChestPushNotification extends APushNotification {
    public LteFreeChestPushNotification() {
        super(
                "LTE_FREE_CHEST_READY",
                "lte_free_chest_is_ready",
                18,
                I18NKeys.ASM_FREE_CHEST_READY_TITLE.getKey(),
                I18NKeys.ASM_FREE_CHEST_READY_DESCRIPTION.getKey(),
                false,
                I18NKeys.ASM_FREE_CHEST_READY_DESCRIPTION.getKey()
        );
    }

    @Override
    public int getDelayInSeconds() {
        TimerManager timerManager = API.get(TimerManager.class);

        return (int) timerManager.getSecondsRemaining("asmLteFreeChestOfferCooldown2Hour");
    }

    @Override
    public void update() {
        if (ASMRushController.get() == null || ASMRushController.get().getModel() == null) return;

        String eventId = ASMRushController.get().getModel().getEventId();

        // Holds the event's end time from CalendarManager, so difference is the number of seconds
        // until the event ends.
        long lastFreeChestClaimTimestamp = CalendarManager.getEndTimeStamp(eventId);

        long difference = (lastFreeChestClaimTimestamp - System.currentTimeMillis()) / 1000;
        int delay = this.getDelayInSeconds();

        // A zero delay, or one reaching past the event's end, leaves the handler untouched. For
        // example, 3600 seconds left on the timer with the event ending in 1800 skips the update.
        if (delay != 0 && delay < difference) {
            API.get(PlatformUtils.class).PushNotificationHandler().updateNotification(this, delay);
        }
    }
}
