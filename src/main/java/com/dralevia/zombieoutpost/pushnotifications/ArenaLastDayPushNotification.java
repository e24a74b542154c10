/*
 * Push notification scheduled twelve hours before the end of the "arena-seasonal-v2" calendar
 * entry, measured against the wall clock. When no entry is found, the delay is 0.
 */
package com.dralevia.zombieoutpost.pushnotifications;

import com.dralevia.engine.api.API;
import com.dralevia.engine.pushnotifications.APushNotification;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;

public class ArenaLastDayPushNotification extends APushNotification {

    public ArenaLastDayPushNotification() {
        super(
                "ARENA_LAST_DAY",
                "arena_last_day_notifier",
                12,
                I18NKeys.ARENA_LAST_DAY_TITLE.getKey(),
                I18NKeys.ARENA_LAST_DAY_DESCRIPTION.getKey(),
                false,
                I18NKeys.ARENA_LAST_DAY_DESCRIPTION.getKey()
        );
    }

    @Override
    public int getDelayInSeconds() {
        CalendarManager calendarManager = API.get(CalendarManager.class);

        CalendarEntry entry = calendarManager.findRelevantCalendarEntryBySchedulerEntryId("arena-seasonal-v2");
        if (entry == null) {
            return 0;
        }

        // 12*60*60*1000 is 43,200,000, computed in int arithmetic before widening to long, which
        // fits within int range.
        long twelveHoursInMs = 12 * 60 * 60 * 1000;

        long endTimestamp = entry.getEndTimestamp();
        long notificationTime = endTimestamp - twelveHoursInMs;

        // Example: an end 30 hours away gives 18 hours, or 64800 seconds. Past the twelve-hour
        // mark the value turns negative.
        return (int) ((notificationTime - System.currentTimeMillis()) / 1000);
    }


}
