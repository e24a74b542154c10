/*
 * Sends day-zero playtime milestones. Within one day after firstOpen, once gameplayTime passes
 * 3600 and then 7200, each milestone fires at most once, guarded by its own flag in
 * persistedAnalyticsData. checkAndQuickFire reads the saved player data and returns early once the
 * day has passed. Otherwise it fires an instance named through overrideName for each unflagged
 * milestone it has reached. PlaytimeMilestoneEvent.checkAndQuickFire calls this before its own
 * checks.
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

@AppsFlierEvent(eventName = "special_milestone_event")
@FirebaseEvent(eventName = "special_milestone_event")
public class PlaytimeSpecialMilestoneEvent extends Event {

    private String overrideName;

    public void setOverrideName(String overrideName) {
        this.overrideName = overrideName;
    }

    public static void checkAndQuickFire() {
        ASaveData ASaveData = API.get(ASaveData.class);
        APlayerData APlayerData = ASaveData.get();
        long firstOpen = APlayerData.firstOpen;

        // firstOpen is measured against System.currentTimeMillis, so it is in milliseconds; the L
        // suffixes make the window the long 86,400,000. Past it no day-zero milestone can fire,
        // even if its flag is still false.
        if(System.currentTimeMillis() - firstOpen > 24L * 60L * 60L * 1000L) {
            return; // we are past that
        }

        PersistedAnalyticsData persistedAnalyticsData = APlayerData.persistedAnalyticsData;
        boolean sent1HourDay0Milestone = persistedAnalyticsData.sent1HourDay0Milestone;
        boolean sent2HourDay0Milestone = persistedAnalyticsData.sent2HourDay0Milestone;

        int gameplayTime = APlayerData.gameplayTime;

        // 60 * 60 is 3600 and 2 * 60 * 60 is 7200, and both comparisons are strict. Reaching 7200
        // with both flags unset sends time_1h_d0, then time_2h_d0, in the same call.
        if (gameplayTime > 60 * 60 && !sent1HourDay0Milestone) {
            persistedAnalyticsData.sent1HourDay0Milestone = true;
            EventModule eventModule = API.get(EventModule.class);

            PlaytimeSpecialMilestoneEvent playtimeFiveMinute = eventModule.obtainFreeEvent(PlaytimeSpecialMilestoneEvent.class);

            playtimeFiveMinute.setOverrideName("time_1h_d0");

            eventModule.fireEvent(playtimeFiveMinute);
        }

        if (gameplayTime > 2 * 60 * 60 && !sent2HourDay0Milestone) {
            persistedAnalyticsData.sent2HourDay0Milestone = true;
            EventModule eventModule = API.get(EventModule.class);

            PlaytimeSpecialMilestoneEvent playtimeTwoHoursEvent = eventModule.obtainFreeEvent(PlaytimeSpecialMilestoneEvent.class);

            playtimeTwoHoursEvent.setOverrideName("time_2h_d0");

            eventModule.fireEvent(playtimeTwoHoursEvent);
        }

    }

    /**
     * Returns the name stored by setOverrideName, or null if none was set.
     */
    @Override
    public String overrideEventName() {
        return overrideName;
    }
}
