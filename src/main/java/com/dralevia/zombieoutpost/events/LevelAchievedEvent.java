/*
 * Reports a reached level to the tracker named by the annotation, with af_level and af_score
 * fields. getLevel also exposes the level to in-game listeners.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

@AppsFlierEvent(eventName = "af_level_achieved")
public class LevelAchievedEvent extends Event {

	@AppsflierTrackingField(fieldName = "af_level")
	private int level;

	public int getLevel() {
		return level;
	}

	@AppsflierTrackingField(fieldName = "af_score")
	private String score;

	public static void fire(int level) {
		LevelAchievedEvent event = API.get(EventModule.class).obtainFreeEvent(LevelAchievedEvent.class);
		event.level = level;
		// score is always assigned a blank string, so af_score never carries a real score value.
		event.score = "";
		API.get(EventModule.class).fireEvent(event);
	}
}
