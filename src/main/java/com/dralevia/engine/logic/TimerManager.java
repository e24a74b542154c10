/*
 * Keeps named countdown timers in the saved player data and turns them into events. Each timer
 * stores a start time and a duration in milliseconds; starting or stacking one saves and fires a
 * TimerUpdatedEvent. On every game tick, finished timers are removed, saved and announced with a
 * TimerFinishedEvent that tells how far past due they were. Context timers are the same timers
 * under a key prefixed with the save context name, and a granted, unskipped ad reward moves
 * opted-in timers 30 seconds later.
 */
package com.dralevia.engine.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.TimerData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.events.list.TimerUpdatedEvent;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.PlatformUtils;

import java.util.Iterator;

/**
 * Utility class that manages calculating timers, starting timers, stopping timers.
 * It can create Context or Global timers and lets user decide whether it should stack or not.
 * It can calculate leftover seconds on demand.
 */
public class TimerManager implements EventListener {

    /**
     * Finished keys are gathered during the scan and removed after it, so timerList is not changed
     * while its entries iterator runs.
     */
    private Array<String> tmp = new Array<>();

    /**
     * Each instance registers itself at construction to receive game tick and ad reward events.
     */
    public TimerManager () {
        API.get(EventModule.class).registerEventListener(this);
    }

    public void startContextTimer(String timerName, int secondsToCount) {
        startTimer(keyToContextKey(timerName), secondsToCount);
    }

    public void startContextTimer(String timerName, float secondsToCount, boolean stackIfExists) {
        startTimer(keyToContextKey(timerName), secondsToCount, stackIfExists, true);
    }

    public void startTimer(String timerName, float secondsToCount) {
        startTimer(timerName, secondsToCount, true, true);
    }

    public void startTimer(String timerName, float secondsToCount, boolean stackIfExists) {
        startTimer(timerName, secondsToCount, stackIfExists, true);
    }

    /**
     * Stacking adds to the duration but keeps the original start time and ad-offset flag; a
     * non-stacking call on an existing key returns without saving or firing an event.
     */
    public void startTimer(String timerName, float secondsToCount, boolean stackIfExists, boolean shouldOffsetOnAd) {
        APlayerData playerData = API.get(ASaveData.class).get();

        if(playerData.timerList.containsKey(timerName)) {
            if(!stackIfExists) return;

            TimerData timerData = playerData.timerList.get(timerName);
            // Seconds are cast to long before multiplying, so fractions are dropped: 2.7 adds 2000
            // ms and 0.5 adds nothing.
            timerData.setDuration(timerData.getDuration() + ((long) secondsToCount * 1000L));
        } else {
            TimerData timerData = new TimerData();

            long currentTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();
            long secondsToMillis = ((long) secondsToCount * 1000L);

            timerData.set(currentTime, secondsToMillis);
            timerData.setOffsetOnAdWatch(shouldOffsetOnAd);

            playerData.timerList.put(timerName, timerData);
        }

        API.get(ASaveData.class).save();

        TimerUpdatedEvent timerUpdatedEvent = API.get(EventModule.class).obtainFreeEvent(TimerUpdatedEvent.class);
        timerUpdatedEvent.key = timerName;
        API.get(EventModule.class).fireEvent(timerUpdatedEvent);
    }

    /**
     * Clamps end minus now at zero and converts to seconds; start 10000, duration 5000 and now
     * 12500 give 2.5; unknown keys give 0.
     */
    public float getSecondsRemaining(CharSequence contextKey) {
        TimerData timer = getTimer(contextKey.toString());

        if(timer == null) return 0;
        else {
            long timeLeft = timer.getStartTime() + timer.getDuration() - API.get(PlatformUtils.class).Misc().currentTimeMillis();
            if(timeLeft < 0) {
                timeLeft = 0;
            }

            return (timeLeft / 1000f);
        }
    }

    public boolean isTimerFinished(String timerName) {

        // True both for expired timers and for keys that do not exist.
        return getSecondsRemaining(timerName) == 0;
    }

    public boolean isTimerActive(String timerName) {

        return getSecondsRemaining(timerName) > 0;
    }

    public TimerData getTimer(String timerKey) {
        if(timerKey == null) return null; // KEY IS NULL, RETURNING NULL

        return API.get(ASaveData.class).get().timerList.get(timerKey);
    }

    /**
     * Example: context name "main" and name "chest" give "main-chest".
     */
    public static String keyToContextKey(String name) {
        return API.get(ASaveData.class).getContextName() + "-"+name;
    }

    /**
     * Strips the first "context-" prefix, turning "main-chest" back into "chest".
     */
    public static String contextKeyToKey(String contextKey) {
        return contextKey.replaceFirst(API.get(ASaveData.class).getContextName() + "-", "");
    }

    public float getContextSecondsRemaining(String contextKey) {
        return getSecondsRemaining(keyToContextKey(contextKey));
    }

    public boolean isContextTimerFinished(String timerName) {

        return isTimerFinished(keyToContextKey(timerName));
    }

    public boolean isContextTimerActive(String timerName) {

        return isTimerActive(keyToContextKey(timerName));
    }

    public TimerData getContextTimer(String contextKey) {

        return getTimer(keyToContextKey(contextKey));
    }

    @EventHandler
    public void onGameTickEvent(GameTickEvent event) {
        ASaveData saveData = API.get(ASaveData.class);

        // Does nothing until save data exists and its pause checks flow reports complete.
        if(saveData == null || !saveData.pauseChecksFlowComplete()) {
            return;
        }

        APlayerData playerData = saveData.get();

        if(playerData.timerList.size <= 0) {
            return;
        }

        tmp.clear();

        ObjectMap.Entries<String, TimerData> timerIterator = playerData.timerList.iterator();


        while(timerIterator.hasNext) {
            ObjectMap.Entry<String, TimerData> next = timerIterator.next();
            String key = next.key;

            if(isTimerFinished(key)) {
                tmp.add(key);
            }
        }

        if(tmp.size > 0) {
            // update player data
            Iterator<String> iterator = tmp.iterator();
            while(iterator.hasNext()) {
                String next = iterator.next();

                TimerData timerData = playerData.timerList.get(next);
                // Now minus end time; end 10000 and now 13400 give 3400 ms, reported as 3 seconds
                // after truncation below.
                long secondsPastTimerEnd = -(timerData.getStartTime() + timerData.getDuration() - API.get(PlatformUtils.class).Misc().currentTimeMillis());

                // Removed before the event fires, so handlers see the timer gone and can start a
                // new one under the same key.
                playerData.timerList.remove(next);

                TimerFinishedEvent timerFinishedEvent = API.get(EventModule.class).obtainFreeEvent(TimerFinishedEvent.class);
                timerFinishedEvent.key = next;
                timerFinishedEvent.secondsPastDue = (long) (secondsPastTimerEnd / 1000f);

                API.get(EventModule.class).fireEvent(timerFinishedEvent);
            }

            // One save covers all timers finished on this tick.
            API.get(ASaveData.class).save();
        }
    }

    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        if(!event.isSkipped()) {
            offsetTimers(30);
        }
    }

    /**
     * Moving the start time later also moves the end later by the same amount; only timers with
     * offsetOnAdWatch set are changed, seconds are truncated as in startTimer, and the data is
     * saved even when nothing changed.
     */
    public void offsetTimers(float seconds) {
        APlayerData playerData = API.get(ASaveData.class).get();
        ObjectMap.Entries<String, TimerData> iterator = playerData.timerList.iterator();

        while(iterator.hasNext) {
            ObjectMap.Entry<String, TimerData> next = iterator.next();

            //get timerData
            TimerData timerData = next.value;

            if(!timerData.isOffsetOnAdWatch()) {
                continue;
            }

            timerData.setStartTime(timerData.getStartTime() + ((long) seconds * 1000L));
        }

        API.get(ASaveData.class).save();
    }

    /**
     * Saves only when a timer was actually removed.
     */
    public void removeTimer(String key) {
        if(API.get(ASaveData.class).get().timerList.remove(key) != null) {
            API.get(ASaveData.class).save();
        }
    }

    public void removeContextTimer(String key) {
        removeTimer(keyToContextKey(key));
    }
}
