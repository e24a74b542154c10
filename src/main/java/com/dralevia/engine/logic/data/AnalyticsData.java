/*
 * Per-player session counters and timestamps; -1 marks a time not yet recorded, which starts a
 * fresh session.
 */
package com.dralevia.engine.logic.data;

import com.badlogic.gdx.utils.ObjectMap;

public class AnalyticsData {

	public int nSessions = 0;
	public long lastInteractionTime = -1;
	public long lastSessionStartTime = -1;
	public int lastOnResumeSession = -1;
	public ObjectMap<String, Long> rvShowTimes = new ObjectMap<>();
}
