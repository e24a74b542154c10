/*
 * Keeps the registered descriptors by name along with the active event instances, and drives them
 * with named timers: a schedule timer that counts down to a start and a progress timer that counts
 * down to an end. When a schedule timer fires, the offline overshoot is taken off the duration and
 * a progress timer runs for what is left. When a progress timer fires, the active instance is
 * finished and removed. Weekly tracks work in seconds of the week with wraparound, while override
 * tracks use the milliseconds to a calendar moment. The constructor registers the manager as a
 * listener, so the event module must already exist.
 */
package com.dralevia.engine.logic.lte;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.LTEScheduleData;
import com.dralevia.engine.utils.MiscUtils;

public class LTEManager implements EventListener {
    /**
     * Timer keys are these prefixes plus the descriptor name; the timer handler strips the prefix
     * to find the descriptor again, so the names must match those that were registered.
     */
    public static final String LTE_PROGRESS = "lte-progress-";
    public static final String LTE_SCHEDULE = "lte-schedule-";


    /**
     * Keyed by descriptor name; registering a second descriptor with the same name replaces the
     * first.
     */
    private ObjectMap<String, LTEDescriptor> lteDescriptorObjectMap = new ObjectMap<>();

    private ObjectMap<String, ALimitedTimeEvent> activeMap = new ObjectMap<>();

    public LTEManager(){
        API.get(EventModule.class).registerEventListener(this);
    }

    public ObjectMap<String, ALimitedTimeEvent> getActiveMap() {
        return activeMap;
    }

    public void registerLteDescriptor(LTEDescriptor lteDescriptor) {
        lteDescriptorObjectMap.put(lteDescriptor.getName(), lteDescriptor);
    }

    /**
     * Returns the smaller of the week-wrapped seconds elapsed since the schedule point and since
     * the start point. Example: day 2, hour 10 and delay 3600 give a schedule point of 205200 and
     * a start of 208800; at second 210000 these yield 4800 and 1200, so the result is 1200.
     */
    private float getNextImportantMomentFor(LTEScheduleData.LTETrack track, LTEDescriptor lteDescriptor) {
        float delay = lteDescriptor.getDelay();
        float duration = lteDescriptor.getDuration();

        int day = track.getDay();
        float hour = track.getHour();

        float beginning = day * 24 * 60 * 60 + hour * 60 * 60 - delay;
        float end = beginning + delay;

        float secondsOfTheWeek = MiscUtils.getCurrentSecondOfWeek();

        float secondsUntilBeginning = (secondsOfTheWeek - beginning);
        float secondsUntilEnd = (secondsOfTheWeek - (end));

        // 604800 seconds in a week
        if(secondsUntilBeginning < 0){
            secondsUntilBeginning = 604800f + secondsUntilBeginning;
        }

        if(secondsUntilEnd < 0){
            secondsUntilEnd = 604800f + secondsUntilEnd;
        }

        return Math.min(secondsUntilBeginning, secondsUntilEnd);
    }

    /**
     * A side-effect-free check that matches the override branch of startLTEIfNeeded; incompatible
     * tracks and non-override tracks give false.
     */
    private boolean isTrackAnOverrideAndInScheduleOrProgressTime(LTEScheduleData.LTETrack track, LTEDescriptor lteDescriptor) {
        float delay = lteDescriptor.getDelay();
        float duration = lteDescriptor.getDuration();

        int day = track.getDay();
        float hour = track.getHour();

        if(!API.get(ASaveData.class).get().isCompatibleWithLTE(track)){
            return false;
        }

        if(track.isOverride()) {

            long millisUntilDay = MiscUtils.getMilliSecondsUntilDay(track.getMonth(), track.getDay(), track.getHour());

            long endingIn = millisUntilDay + (long) (duration * 1000);
            long startIn = millisUntilDay;

            // True when millisUntilDay lies between 0 and delay×1000; this branch is tested
            // before the progress one.
            if(startIn > 0 && startIn < delay * 1000){ // we need to schedule this one
                return true;
            } else
            if (millisUntilDay < 0 && endingIn > 0) {
                return true; // means that we are in progress time.
            }
        }

        return false;
    }

    /**
     * Returns true after it either schedules or starts the event for this track. Override tracks
     * measure the milliseconds to a calendar moment. Weekly tracks compare the current second of
     * the week against a schedule window that runs from start minus delay up to start, and a
     * progress window that runs from start up to start plus duration.
     */
    private boolean startLTEIfNeeded(LTEScheduleData.LTETrack track, LTEDescriptor lteDescriptor){
        float delay = lteDescriptor.getDelay();
        float duration = lteDescriptor.getDuration();

        int day = track.getDay();
        float hour = track.getHour();

        if(!API.get(ASaveData.class).get().isCompatibleWithLTE(track)){
            return false;
        }

        if(track.isOverride()) {

            long millisUntilDay = MiscUtils.getMilliSecondsUntilDay(track.getMonth(), track.getDay(), track.getHour());

            long endingIn = millisUntilDay + (long) (duration * 1000);
            long startIn = millisUntilDay;

            // Example: with a delay of 7200 s and the moment 30 minutes away, startIn is 1800000,
            // which is below 7200000, so a schedule timer of 1800 s is set.
            if(startIn > 0 && startIn < delay * 1000){ // we need to schedule this one
                // Adds 1 to the track's entry in lteTrackStates, counting from 0 when the entry is
                // absent.
                API.get(ASaveData.class).get().lteTrackStates.getAndIncrement(track.getName(), 0, 1);
                scheduleEvent(lteDescriptor, (int) (millisUntilDay / 1000));
                return true;
            } else
            if (millisUntilDay < 0 && endingIn > 0) {
                // The remaining time is the moment plus the duration, in seconds; startLTE
                // truncates it to whole seconds.
                this.startLTE(lteDescriptor, endingIn / 1000f);
                return true;
            } else {
                return false;
            }

        } else {
            // beginning is the schedule point, delay seconds before the weekly start moment.
            float beginning = day * 24 * 60 * 60 + hour * 60 * 60 - delay;
            float end = beginning + delay + duration;

            // 604800 seconds in a week
            float beginningCurentWeek = (beginning + delay) % 604800f;
            float endCurrentWeek = end % 604800f;


            float secondsOfTheWeek = MiscUtils.getCurrentSecondOfWeek();
            // Example: day 1, hour 12, delay 7200 and duration 86400 give a schedule point of
            // 122400, a start of 129600 and an end of 216000; at second 125000 the track is inside
            // its schedule window and a 4600 s timer is set.
            if(isInSchedulePeriod(secondsOfTheWeek, beginning % 604800f, beginningCurentWeek)) {
                float secondsUntilBeginning = (beginningCurentWeek - secondsOfTheWeek);
                // Wraps when the start moment lies in the next week relative to now.
                if(secondsUntilBeginning < 0){
                    secondsUntilBeginning = 604800f + secondsUntilBeginning;
                }

                API.get(ASaveData.class).get().lteTrackStates.getAndIncrement(track.getName(), 0, 1);

                scheduleEvent(lteDescriptor, (int) secondsUntilBeginning);

                return true;
            }

            // In the same example, at second 130000 the event is in progress and starts with 86000
            // s left.
            if(isInProgressPeriod(secondsOfTheWeek, beginningCurentWeek, endCurrentWeek)) {
                float secondsUntilEnd = (endCurrentWeek - secondsOfTheWeek);
                if(secondsUntilEnd < 0){
                    secondsUntilEnd = 604800f + secondsUntilEnd;
                }

                startLTE(lteDescriptor, (int) secondsUntilEnd);

                return true;
            }
        }

        return false;
    }

    /**
     * Uses the descriptor's own delay as the countdown.
     */
    public void scheduleEvent(LTEDescriptor lteDescriptor){
        scheduleEvent(lteDescriptor, lteDescriptor.getDelay());
    }

    public void forceScheduleEvent(LTEDescriptor lteDescriptor, int delay) {
        // we will clean up progress states, as it overrides.
        for (ObjectMap.Entry<String, ALimitedTimeEvent> activeEvent : new ObjectMap<String, ALimitedTimeEvent>(activeMap)) {
            String name = activeEvent.key;
            ALimitedTimeEvent instance = activeEvent.value;
            LTEDescriptor value = instance.getDescriptor();

            TimerManager timerManager = API.get(TimerManager.class);
            // Both timers are removed so that neither one fires later for an instance that is
            // already finished.
            timerManager.removeTimer(LTE_PROGRESS + value.getName());
            timerManager.removeTimer(LTE_SCHEDULE + value.getName());

            finishLTE(value);
        }

        scheduleEvent(lteDescriptor, delay);
    }


    public void scheduleEvent(LTEDescriptor lteDescriptor, float delay){
    }

    @EventHandler
    public void onTimerFinishedEvent(TimerFinishedEvent event){
        // The schedule timer has fired, and the event's run is shortened by however long the timer
        // was overdue.
        if(event.key.startsWith(LTE_SCHEDULE)){
            long secondsPastDue = event.secondsPastDue;
            String key = event.key.substring(LTE_SCHEDULE.length());
            // get returns null for an unregistered name, which would then fail on getDuration, so
            // every scheduled name must be registered.
            LTEDescriptor lteDescriptor = lteDescriptorObjectMap.get(key);

            float duration = lteDescriptor.getDuration();

            // Example: a duration of 3600 with 1000 s past due leaves 2600 s; with 4000 s past due
            // it leaves -400 and nothing starts.
            float durationLeft = duration - secondsPastDue;

            if (durationLeft > 0) { // it might be that the time spent off-line went beyond the duration and therefore progress timer was not even scheduled
                startLTE(lteDescriptor, durationLeft);
            }
            this.checkForLTETracksEnabled();
        } else if(event.key.startsWith(LTE_PROGRESS)){
            String key = event.key.substring(LTE_PROGRESS.length());
            LTEDescriptor lteDescriptor = lteDescriptorObjectMap.get(key);
            // finishLTE dereferences the active instance, so its presence is checked first.
            if(activeMap.containsKey(lteDescriptor.getName())) {
                finishLTE(lteDescriptor);
            }
            this.checkForLTETracksEnabled();
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onCoreDataReadyEvent(CoreDataReadyEvent event){
    }

    private void performRoutineSchedulingLogic() {
    }

    private void checkForLTETracksEnabled() {
        ASaveData saveData = API.get(ASaveData.class);
        APlayerData playerData = saveData.get();
        // Saves only when the flag actually changes, so repeated timer events do not cause
        // repeated saves.
        if(!playerData.lteTracksEnabled){
            playerData.lteTracksEnabled = true;
            saveData.save();
        }
        performRoutineSchedulingLogic();
    }

    private boolean checkLteCoolDownPassed(LTEDescriptor lteDescriptor) {
        return true;
    }

    private void startLTE(LTEDescriptor lteDescriptor, float duration) {
        // The progress timer gets the duration truncated to whole seconds, so 2599.9 becomes 2599.
        API.get(TimerManager.class).startTimer(LTE_PROGRESS + lteDescriptor.getName(),(int) duration, false);

        APlayerData playerData = API.get(ASaveData.class).get();
    }

    private ALimitedTimeEvent activateLTE(LTEDescriptor lteDescriptor, boolean clean) {
        return null;
    }


    private void finishLTE(LTEDescriptor lteDescriptor) {
        // Precondition: the name must be in activeMap, since the instance is dereferenced; finish
        // runs cleanup and a forced save before the entry is removed.
        ALimitedTimeEvent activeInstance = activeMap.get(lteDescriptor.getName());
        activeInstance.finish();
        activeMap.remove(lteDescriptor.getName());
    }

    /**
     * The scheduled and started states come only from timer activity, not from activeMap.
     */
    public boolean isLteScheduled(LTEDescriptor lteDescriptor) {

        if(API.get(TimerManager.class).isTimerActive(LTE_SCHEDULE + lteDescriptor.getName())) {
            return true;
        }
        return false;
    }

    public boolean isLteStarted(LTEDescriptor lteDescriptor) {
        if(API.get(TimerManager.class).isTimerActive(LTE_PROGRESS +lteDescriptor.getName())) {
            return true;
        }
        return false;
    }

    /**
     * Both bounds are exclusive. When start is not below end, the window wraps over the week
     * boundary: with start 600000 and end 5000, seconds 603000 and 1000 fall inside and 300000
     * does not.
     */
    private boolean isInProgressPeriod(float now, float start, float end){
        if(start < end) {
            if(now > start && now < end){
                return true;
            } else {
                return false;
            }
        } else {
            if(now > start || now < end){
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The same wrap-aware test as isInProgressPeriod, applied to the schedule window.
     */
    private boolean isInSchedulePeriod(float now, float start, float end){
        if(start < end) {
            if(now > start && now < end){
                return true;
            } else {
                return false;
            }
        } else {
            if(now > start || now < end){
                return true;
            } else {
                return false;
            }
        }
    }
}
