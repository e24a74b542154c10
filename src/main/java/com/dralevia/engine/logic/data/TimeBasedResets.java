/*
 * Records when each TimeBasedResetType last reset and drives countdown timers toward the next
 * reset. checkAndReturnTimeBasedResets must run first, since it creates the map entries that
 * resetTimeOnly, startTimers and refreshTimerForType read without null checks. Reset times are
 * anchored to the latest past occurrence of the type's hour of day. The time left until the next
 * reset goes to TimerManager under the type's timer key.
 */
package com.dralevia.engine.logic.data;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;

public class TimeBasedResets {

    /**
     * Keyed by the enum constant name, not by the timer key.
     */
    private ObjectMap<String, TimeBasedReset> timeBasedResetObjectMap = new ObjectMap<>();
    private boolean initialized;

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize() {
        this.initialized = true;
    }

    public TimeBasedReset getResetByType(TimeBasedResetType type) {
        return timeBasedResetObjectMap.get(type.name());
    }

    private static long getClosestPrevious4AM() {
        long midnightTime = MiscUtils.getPreviousMidnightTime();

        midnightTime += 4 * 1000 * 60 * 60L;

        long time = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        if (midnightTime > time) {
            midnightTime -= 24 * 1000 * 60 * 60L;
        }

        return midnightTime;
    }

    /**
     * Adds the hour to the previous midnight and steps back a day if that time is still ahead: at
     * 07:00 with hour 9, today 09:00 lies in the future, so yesterday 09:00 is returned.
     */
    private static long getClosestPreviousHourOfDay(long hour) {
        long midnightTime = MiscUtils.getPreviousMidnightTime();

        midnightTime += hour * 1000 * 60 * 60L;

        long time = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        if (midnightTime > time) {
            midnightTime -= 24 * 1000 * 60 * 60L;
        }

        return midnightTime;
    }

    public void resetTimeOnly(TimeBasedResetType resetType) {
        TimeBasedReset dailyReset = timeBasedResetObjectMap.get(resetType.name());

        final long previousReset = getClosestPreviousHourOfDay(dailyReset.timerKey.getHourToReset());
        dailyReset.timeOfLastReset = previousReset;

        refreshTimerForType(resetType, API.get(TimerManager.class));
    }

    public ObjectSet<TimeBasedReset> checkAndReturnTimeBasedResets() {
        ObjectSet<TimeBasedReset> resetSet = new ObjectSet<>();

        for (TimeBasedResetType value : TimeBasedResetType.values()) {
            // A type seen for the first time is anchored at its latest reset hour and reported as
            // reset right away.
            if(!timeBasedResetObjectMap.containsKey(value.name())) {
                TimeBasedReset newReset = new TimeBasedReset();

                newReset.timerKey = value;
                final long previousReset = getClosestPreviousHourOfDay(newReset.timerKey.getHourToReset());
                newReset.timeOfLastReset = previousReset;

                timeBasedResetObjectMap.put(value.name(), newReset);
                resetSet.add(newReset);
            }
        }

        for (TimeBasedReset dailyReset : timeBasedResetObjectMap.values()) {
            final long currentTimeMillis = API.get(PlatformUtils.class).Misc().currentTimeMillis();
            final long previousReset = getClosestPreviousHourOfDay(dailyReset.timerKey.getHourToReset());

            // A stored time in the future, as after the device clock moves back, is pulled back to
            // the latest reset hour.
            if (dailyReset.timeOfLastReset > currentTimeMillis) {
                dailyReset.timeOfLastReset = previousReset;
            }

            // at least one full reset period has passed
            if (currentTimeMillis - dailyReset.timeOfLastReset >= dailyReset.timerKey.getTotalSeconds() * 1000L) {
                // The new anchor is the latest reset hour, not the old time plus one period: for
                // daily at hour 4, a last reset yesterday at 04:00 and now today at 05:00 gives 25
                // hours elapsed, so the reset fires and the anchor becomes today 04:00.
                dailyReset.timeOfLastReset = getClosestPreviousHourOfDay(dailyReset.timerKey.getHourToReset());
                resetSet.add(dailyReset);
            }
        }

        return resetSet;
    }

    public void startTimers() {
        TimerManager timerManager = API.get(TimerManager.class);
        for (TimeBasedResetType value: TimeBasedResetType.cachedValues()) {
            refreshTimerForType(value, timerManager);
        }
    }

    private void refreshTimerForType(TimeBasedResetType value, TimerManager timerManager) {
        // Removing first lets the timer restart with a fresh duration under the same key.
        timerManager.removeTimer(value.getTimerKey());
        TimeBasedReset timeBasedReset = timeBasedResetObjectMap.get(value.name());

        final long timeOfLastReset = timeBasedReset.timeOfLastReset;
        final PlatformUtils platformUtils = API.get(PlatformUtils.class);
        // Example: daily, last reset 04:00, now 10:00 leaves 18 hours, so the timer starts with
        // 64800 seconds; integer division drops leftover milliseconds.
        final long nextResetTime = timeOfLastReset + timeBasedReset.timerKey.getTotalSeconds() * 1000L;
        final long timeRemainingMillis = nextResetTime - platformUtils.Misc().currentTimeMillis();
        final long timeRemainingSeconds = timeRemainingMillis / 1000;

        timerManager.startTimer(value.getTimerKey(), (int) timeRemainingSeconds, false, false);
    }

    /**
     * hashCode and toString both derive only from the reset type.
     */
    public static class TimeBasedReset {
        long timeOfLastReset;

        TimeBasedResetType timerKey;

        public TimeBasedResetType getTimerKey() {
            return timerKey;
        }

        public long getTimeOfLastReset() {
            return timeOfLastReset;
        }

        @Override
        public String toString() {
            return timerKey.name();
        }

        @Override
        public int hashCode() {
            return timerKey.hashCode();
        }
    }

}
