/*
 * Turns real time into farm time for the farm's daily open window and stores ticket shifts as an
 * offset in the farm save data. Every query recomputes the day start from the given real time,
 * looks up the saved offset and clamps the result into that day's window; the setters write the
 * offset together with the day start it applies to. Night, time left and open time between two
 * moments are all derived from that clamped farm time, so the save data holds the only state, and
 * the real clock is injected through the LongSupplier.
 */
package com.dralevia.zombieoutpost.farm.logic;

import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.farm.data.FarmSaveData;

import java.util.Calendar;
import java.util.function.LongSupplier;

/**
 * The farm clock. A farm day opens at the configured start hour (local time) and stays open for
 * 16 hours; the rest of the real day is farm night. Farm time is real time plus a saved offset
 * (moved by forward and rewind tickets), kept inside the open window. The offset belongs to the
 * day start it was set on, so a new farm day always begins from real time again.
 */
public class FarmTimeManager {

    public static final long ACTIVE_DURATION_MS = 16L * 60L * 60L * 1000L;
    /**
     * Used only to count whole days in getOpenTimeBetween.
     */
    private static final long DAY_MS = 24L * 60L * 60L * 1000L;

    private final LongSupplier realClock;

    public FarmTimeManager() {
        // The default clock reads the platform's current time; the other constructor accepts any
        // clock.
        this(() -> (API.get(PlatformUtils.class)).Misc().currentTimeMillis());
    }

    public FarmTimeManager(LongSupplier realClock) {
        this.realClock = realClock;
    }

    public long getRealTimeMs() {
        return realClock.getAsLong();
    }

    /**
     * Local midnight plus the start hour; when that is still ahead of realTime, the previous day's
     * start. With start hour 6 at 03:00 this is yesterday 06:00.
     */
    public long getDayStartMs(long realTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(realTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, FarmManager.getConfig().getDayStartHour());
        if (calendar.getTimeInMillis() > realTime) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * The saved offset, or 0 when it was set on another farm day.
     */
    private long getActiveOffsetMs(long dayStart) {
        FarmSaveData saveData = FarmManager.getSaveData();
        return saveData.getFarmTimeOffsetDayStartMs() == dayStart ? saveData.getFarmTimeOffsetMs() : 0L;
    }

    public long getFarmTimeAt(long realTime) {
        long dayStart = getDayStartMs(realTime);
        long farmTime = realTime + getActiveOffsetMs(dayStart);
        // Clamping freezes the clock at the window's end once the window closes: with start hour 6
        // at real 23:00, farm time reads 22:00, which isNightTime reports as night. A negative
        // offset cannot push farm time before the day start.
        return Math.max(dayStart, Math.min(dayStart + ACTIVE_DURATION_MS, farmTime));
    }

    public long getCurrentFarmTimeMs() {
        return getFarmTimeAt(getRealTimeMs());
    }

    /**
     * Moves the farm clock so that it reads farmTime now. The offset is tied to today's start.
     */
    public void setCurrentFarmTimeMs(long farmTime) {
        setFarmTimeForRealTime(getRealTimeMs(), farmTime);
    }

    /**
     * Sets the offset so that the farm clock reads farmTime at the real moment realTime.
     */
    public void setFarmTimeForRealTime(long realTime, long farmTime) {
        // The offset may have either sign and is not clamped here, because every read clamps the
        // result.
        FarmManager.getSaveData().setFarmTimeOffset(farmTime - realTime, getDayStartMs(realTime));
    }

    /**
     * Moves the farm clock by deltaMs inside today's open window and returns the shift that was
     * applied (0 when the clock is already at that end of the window).
     */
    public long shiftFarmTime(long deltaMs) {
        long now = getRealTimeMs();
        long dayStart = getDayStartMs(now);
        long current = getFarmTimeAt(now);
        // Clamped in the same way as getFarmTimeAt: at 21:30 with start hour 6, a shift of +1 h
        // targets 22:00 and 30 minutes is returned.
        long target = Math.max(dayStart, Math.min(dayStart + ACTIVE_DURATION_MS, current + deltaMs));
        setFarmTimeForRealTime(now, target);
        // Negative for rewinds.
        return target - current;
    }

    /**
     * Milliseconds since local midnight of the given time.
     */
    public long getTimeOfDayMs(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // The fields are read in the local time zone of Calendar.getInstance().
        return ((calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60L
                + calendar.get(Calendar.SECOND)) * 1000L + calendar.get(Calendar.MILLISECOND);
    }

    public long getTimeOfDayLeftTillDayEndMs() {
        long now = getRealTimeMs();
        // Reaches zero once the clock is at the window's end, which is the condition isNightTime
        // tests.
        return Math.max(0L, getDayStartMs(now) + ACTIVE_DURATION_MS - getFarmTimeAt(now));
    }

    public boolean isNightTime() {
        return getTimeOfDayLeftTillDayEndMs() <= 0L;
    }

    public boolean isSameFarmDay(long realA, long realB) {
        // Two moments share a farm day when they fall after the same day start: with start hour 6,
        // 05:00 belongs to the previous farm day.
        return getDayStartMs(realA) == getDayStartMs(realB);
    }

    /**
     * Open farm time that passed between two real moments: the rest of the first day's window,
     * whole windows of the days between, and the start of the last day's window.
     */
    public long getOpenTimeBetween(long realFrom, long realTo) {
        if (realTo <= realFrom) return 0L;
        long fromDay = getDayStartMs(realFrom);
        long toDay = getDayStartMs(realTo);
        if (fromDay == toDay) {
            // On the same farm day this is the difference of the clamped farm times, so night
            // between the two moments adds nothing.
            return Math.max(0L, getFarmTimeAt(realTo) - getFarmTimeAt(realFrom));
        }
        long open = fromDay + ACTIVE_DURATION_MS - getFarmTimeAt(realFrom);
        // Rounding turns a day-start gap of 23 or 25 hours, as across a daylight-saving change,
        // into one whole day. From Mon 20:00 to Thu 08:00 with start hour 6 and no offset, this
        // gives 2 h left on Monday, two full windows for Tuesday and Wednesday, and 2 h on
        // Thursday, 36 h in all.
        long daysBetween = Math.max(0L, Math.round((toDay - fromDay) / (double) DAY_MS) - 1L);
        open += daysBetween * ACTIVE_DURATION_MS;
        open += getFarmTimeAt(realTo) - toDay;
        return Math.max(0L, open);
    }
}
