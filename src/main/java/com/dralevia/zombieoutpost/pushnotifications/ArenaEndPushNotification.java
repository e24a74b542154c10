/*
 * Push notification timed two hours before the end of the calendar entry found for scheduler id
 * "arena-seasonal-v2". The delay is recomputed from the wall clock on each call.
 */
package com.dralevia.zombieoutpost.pushnotifications;

import com.dralevia.engine.api.API;
import com.dralevia.engine.pushnotifications.APushNotification;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;

public class ArenaEndPushNotification extends APushNotification {

    public ArenaEndPushNotification() {
        super(
                "ARENA_END",
                "arena_end_notifier",
                13,
                I18NKeys.ARENA_END_TITLE.getKey(),
                I18NKeys.ARENA_END_DESCRIPTION.getKey(),
                false,
                I18NKeys.ARENA_END_DESCRIPTION.getKey()
        );
    }

    @Override
    public int getDelayInSeconds() {
        CalendarManager calendarManager = API.get(CalendarManager.class);

        CalendarEntry entry = calendarManager.findRelevantCalendarEntryBySchedulerEntryId("arena-seasonal-v2");
        // With no matching calendar entry, the delay is 0.
        if (entry == null) {
            return 0;
        }

        long twoHoursInMs = 2 * 60 * 60 * 1000;

        long endTimestamp = entry.getEndTimestamp();
        long notificationTime = endTimestamp - twoHoursInMs;

        // Example: an end five hours away gives 5h minus 2h, which is 3h or 10800 seconds. Once
        // the reminder moment has passed, the result is negative.
        return (int) ((notificationTime - System.currentTimeMillis()) / 1000);
    }
}
