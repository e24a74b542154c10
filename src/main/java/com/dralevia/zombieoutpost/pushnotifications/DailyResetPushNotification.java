/*
 * Notification due a configured delay after each daily reset. The delay counts whole days forward
 * from the saved time of the last reset, using the platform clock.
 */
package com.dralevia.zombieoutpost.pushnotifications;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.TimeBasedResetType;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pushnotifications.APushNotification;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class DailyResetPushNotification extends APushNotification {

    private static final int DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

    public DailyResetPushNotification() {
        super(
                "DAILY_RESET",
                "daily_reset_notification",
                20,
                I18NKeys.NOTIF_DAILY_RESET_TITLE.getKey(),
                I18NKeys.NOTIF_DAILY_RESET_DESC.getKey(),
                false,
                I18NKeys.NOTIF_DAILY_RESET_DESC.getKey()
        );
    }

    @Override
    public int getDelayInSeconds() {
        long delayAfterReset = GameData.get().getMiscConfigs().getDailyResetNotificationDelayAfterResetMillis();

        long lastResetTimestamp = API.get(SaveData.class).get().getTimeBasedResets()
                .getResetByType(TimeBasedResetType.DAILY_RESET)
                .getTimeOfLastReset();
        long currentTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        long millisSinceLastReset = currentTime - lastResetTimestamp;
        // Integer division counts only full days since the saved reset, so
        // lastPlannedResetTimestamp is the most recent day boundary aligned to that reset.
        long timesDailyResetHappened = millisSinceLastReset / DAY_IN_MILLIS;
        long lastResetMultipleOfDay = timesDailyResetHappened * DAY_IN_MILLIS;
        long lastPlannedResetTimestamp = lastResetTimestamp + lastResetMultipleOfDay;
        long nextPlannedResetTimestamp = lastPlannedResetTimestamp + delayAfterReset;

        long notificationTimestamp;
        // Example with a one-hour delay and the last reset at T: at T+50h two full days have
        // passed, so the planned time is T+49h. That is already past, so the target moves to T+73h
        // and the delay is 82800 seconds. At T+48.5h the target stays at T+49h, giving 1800
        // seconds.
        if (currentTime >= nextPlannedResetTimestamp) {
            notificationTimestamp = nextPlannedResetTimestamp + DAY_IN_MILLIS;
        } else {
            notificationTimestamp = nextPlannedResetTimestamp;
        }

        long timeDifference = notificationTimestamp - currentTime;
        long timeDifferenceSeconds = timeDifference / 1000;

        return (int) timeDifferenceSeconds;
    }

}
