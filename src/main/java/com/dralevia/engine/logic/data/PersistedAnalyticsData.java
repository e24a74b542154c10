/*
 * Plain mutable record of analytics bookkeeping: one-shot flags for milestones already sent,
 * running counters, the preloading events recorded with the version they were last sent for, and
 * per-quest integer states keyed by string.
 */
package com.dralevia.engine.logic.data;

import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.data.SerializableObjectIntMap;

public class PersistedAnalyticsData {
    public boolean sent1HourDay0Milestone;
    public boolean sent2HourDay0Milestone;
    public boolean sent2HourMilestone;
    public boolean sent20MinuteMilestone;

    public int timerEventLatestMinuteSent = 0;

    public int totalAdsWatched;
    public int dailyRewardCount;
    public int zombiesKilled = 0;
    public int totalFights;

    public ObjectSet<String> preloadingEvents = new ObjectSet<>();
    public String lastPreloadingSendVersion;

    public SerializableObjectIntMap<String> questStateMap = new SerializableObjectIntMap<>(String.class);
}
