/*
 * Sends one-time playtime milestones once gameplayTime passes 1200 (20 * 60) and then 7200 (120 *
 * 60). checkAndQuickFire first runs the day-zero checks in PlaytimeSpecialMilestoneEvent. It then
 * compares the saved gameplayTime with each threshold. For every milestone not yet flagged in
 * persistedAnalyticsData, it sets the flag and fires an instance whose reported name comes from
 * overrideName.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.FirebaseEvent;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.PersistedAnalyticsData;

@AppsFlierEvent(eventName = "milestone_event")
@FirebaseEvent(eventName = "milestone_event")
public class PlaytimeMilestoneEvent extends Event {

    private String overrideName;

    public void setOverrideName(String overrideName) {
        this.overrideName = overrideName;
    }

    public static void checkAndQuickFire() {
        PlaytimeSpecialMilestoneEvent.checkAndQuickFire();

        ASaveData ASaveData = API.get(ASaveData.class);
        APlayerData APlayerData = ASaveData.get();

        PersistedAnalyticsData persistedAnalyticsData = APlayerData.persistedAnalyticsData;
        boolean sent20MinuteMilestone = persistedAnalyticsData.sent20MinuteMilestone;
        boolean sent2HourMilestone = persistedAnalyticsData.sent2HourMilestone;

        int gameplayTime = APlayerData.gameplayTime;

        // The comparison is strict, so exactly 1200 does not qualify. The flag is set before
        // firing. At 8000 with neither flag set, both blocks run in this one call and send
        // milestone_20m, then milestone_2h.
        if (gameplayTime > 20 * 60 && !sent20MinuteMilestone) {
            persistedAnalyticsData.sent20MinuteMilestone = true;
            EventModule eventModule = API.get(EventModule.class);

            PlaytimeMilestoneEvent playtimeFiveMinute = eventModule.obtainFreeEvent(PlaytimeMilestoneEvent.class);

            playtimeFiveMinute.setOverrideName("milestone_20m");

            eventModule.fireEvent(playtimeFiveMinute);
        }

        if (gameplayTime > 120 * 60 && !sent2HourMilestone) {
            persistedAnalyticsData.sent2HourMilestone = true;
            EventModule eventModule = API.get(EventModule.class);

            PlaytimeMilestoneEvent playtimeTwoHoursEvent = eventModule.obtainFreeEvent(PlaytimeMilestoneEvent.class);

            playtimeTwoHoursEvent.setOverrideName("milestone_2h");

            eventModule.fireEvent(playtimeTwoHoursEvent);
        }
    }

    /**
     * Returns whatever setOverrideName last stored, or null if it was never called, so each
     * instance carries its own name next to the class's "milestone_event" annotation.
     */
    @Override
    public String overrideEventName() {
        return overrideName;
    }
}
