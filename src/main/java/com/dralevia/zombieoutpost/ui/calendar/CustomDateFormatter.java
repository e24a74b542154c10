/*
 * Builds the texts the UI shows for durations, times of day and dates from millisecond timestamps.
 * Dates are read in UTC. Times of day are read either in UTC shifted by the realm's configured
 * offset or in the device's zone. Every number goes through twoDigits for zero padding. Each call
 * creates its own Calendar, so no calendar state is shared between calls.
 */
package com.dralevia.zombieoutpost.ui.calendar;

import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.engine.scheduler.RealmConfigResponseModel;
import com.dralevia.zombieoutpost.localization.I18NKeys;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date and duration texts of the calendar, news and timers. Each call returns a new text.
 */
public final class CustomDateFormatter {

    /**
     * Indexed by Calendar.MONTH, which counts January as 0.
     */
    private static final I18NKeys[] MONTHS = {
            I18NKeys.JANUARY, I18NKeys.FEBRUARY, I18NKeys.MARCH, I18NKeys.APRIL, I18NKeys.MAY, I18NKeys.JUNE,
            I18NKeys.JULY, I18NKeys.AUGUST, I18NKeys.SEPTEMBER, I18NKeys.OCTOBER, I18NKeys.NOVEMBER, I18NKeys.DECEMBER
    };

    private CustomDateFormatter() {
    }

    /**
     * A duration as hours, minutes and seconds: 90 061 000 ms gives "25:01:01".
     */
    public static CharSequence regularTimeFormat(long millis) {
        // Negative durations show as 00:00:00; hours are not wrapped at 24, and 100 hours or more
        // print all their digits.
        long totalSeconds = Math.max(0, millis / 1000L);
        return twoDigits(totalSeconds / 3600) + ":" + twoDigits(totalSeconds / 60 % 60) + ":" + twoDigits(totalSeconds % 60);
    }

    /**
     * The size of an offset as hours and minutes, without sign: -16 200 s gives "04:30".
     */
    public static CharSequence formatSeconds(long seconds) {
        long abs = Math.abs(seconds);
        return twoDigits(abs / 3600) + ":" + twoDigits(abs / 60 % 60);
    }

    /**
     * The time of day of the timestamp in the realm's time zone, as "HH:mm".
     */
    public static CharSequence formatHoursAndMinutes(long timestamp) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Shifting the instant by the offset and reading it in UTC gives the realm's wall clock:
        // with a configured offset of -3600, 12:00 UTC shows as 13:00.
        calendar.setTimeInMillis(timestamp + getRealmOffsetSeconds() * 1000L);
        return hoursMinutes(calendar);
    }

    /**
     * The time of day of the timestamp in the device's time zone, as "HH:mm".
     */
    public static CharSequence formatLocalHoursMinutes(long timestamp) {
        // Calendar.getInstance() uses the device's default time zone, unlike the UTC instances
        // elsewhere here.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return hoursMinutes(calendar);
    }

    /**
     * The translated month name and the day of month (UTC), e.g. "March 7".
     */
    public static CharSequence monthNameDay(long timestamp) {
        Calendar calendar = utc(timestamp);
        CharSequence month = API.get(Localization.class).getTranslatedKey(MONTHS[calendar.get(Calendar.MONTH)].getKey());
        return month + " " + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The UTC date as "yyyy/MM/dd".
     */
    public static CharSequence yearMonthDaySlash(long timestamp) {
        Calendar calendar = utc(timestamp);
        // Plus 1 because Calendar.MONTH is zero-based: a timestamp in March gives 03.
        return calendar.get(Calendar.YEAR) + "/" + twoDigits(calendar.get(Calendar.MONTH) + 1) + "/" + twoDigits(calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static long getRealmOffsetSeconds() {
        // Without a cached realm config the offset is 0, so formatHoursAndMinutes shows UTC.
        RealmConfigResponseModel config = API.get(RealmClient.class).getRealmConfigCache();
        // The realm sends its offset with the opposite sign to the one shown after "GMT".
        return config == null ? 0 : config.getOffsetSeconds() * -1L;
    }

    private static Calendar utc(long timestamp) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(timestamp);
        return calendar;
    }

    private static String hoursMinutes(Calendar calendar) {
        return twoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(calendar.get(Calendar.MINUTE));
    }

    private static String twoDigits(long value) {
        // Pads only values below 10; wider values print in full.
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
