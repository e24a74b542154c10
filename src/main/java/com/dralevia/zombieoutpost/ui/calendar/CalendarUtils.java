/*
 * Turns timestamps into UTC day starts, day numbers and weekdays for the event calendar. It also
 * drops calendar entries that have ended by the time PlatformUtils reports. Day fields are read
 * from one shared UTC Calendar under a lock, so concurrent callers never read each other's time.
 */
package com.dralevia.zombieoutpost.ui.calendar;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.zombieoutpost.localization.I18NKeys;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Day arithmetic of the event calendar. Days run from midnight to midnight in UTC; the calendar
 * dialog shifts the timestamps it passes by its own day start offset.
 */
public final class CalendarUtils {

    public static final long DAY_IN_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * Short weekday keys indexed by Calendar.DAY_OF_WEEK - 1, Sunday first.
     */
    public static final String[] weekNames = {
            I18NKeys.SUNDAY_SHORT.getKey(),
            I18NKeys.MONDAY_SHORT.getKey(),
            I18NKeys.TUESDAY_SHORT.getKey(),
            I18NKeys.WEDNESDAY_SHORT.getKey(),
            I18NKeys.THURSDAY_SHORT.getKey(),
            I18NKeys.FRIDAY_SHORT.getKey(),
            I18NKeys.SATURDAY_SHORT.getKey()
    };

    /**
     * Shared by every call to utcField; setTimeInMillis changes it, which is why it is only
     * touched under its own lock.
     */
    private static final Calendar UTC_CALENDAR = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    private CalendarUtils() {
    }

    public static long currentServerTimeMillis() {
        return API.get(PlatformUtils.class).Misc().currentTimeMillis();
    }

    public static long getDayStartTimeStamp(long timestamp) {
        // floorMod keeps negative times on the earlier day: 90 000 000 gives 86 400 000, and -1
        // gives -86 400 000 rather than 0.
        return timestamp - Math.floorMod(timestamp, DAY_IN_MILLIS);
    }

    public static int getDayOfMonth(long timestamp) {
        return utcField(timestamp, Calendar.DAY_OF_MONTH);
    }

    /**
     * 1 for Sunday up to 7 for Saturday, as Calendar.DAY_OF_WEEK.
     */
    public static int getDayOfWeek(long timestamp) {
        return utcField(timestamp, Calendar.DAY_OF_WEEK);
    }

    /**
     * Drops the entries that have already ended.
     */
    public static void removeNonRelevantEntries(Array<CalendarEntry> entries) {
        long now = currentServerTimeMillis();
        // Walking from the end means removeIndex only shifts entries that were already checked.
        for (int i = entries.size - 1; i >= 0; i--) {
            // An entry ending exactly now counts as ended.
            if (entries.get(i).getEndTimestamp() <= now) {
                entries.removeIndex(i);
            }
        }
    }

    private static int utcField(long timestamp, int field) {
        synchronized (UTC_CALENDAR) {
            UTC_CALENDAR.setTimeInMillis(timestamp);
            return UTC_CALENDAR.get(field);
        }
    }
}
