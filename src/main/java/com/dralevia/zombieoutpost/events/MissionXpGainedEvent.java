/*
 * Carries a mission level before and after an XP gain, as floats. fire fills the instance through
 * the public setters, and listeners compare getPrevLevel with getLevel.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class MissionXpGainedEvent extends Event{

	private float prevLevel;
	private float level;

	public float getPrevLevel () {
		return prevLevel;
	}

	public void setPrevLevel (float prevLevel) {
		this.prevLevel = prevLevel;
	}

	public float getLevel () {
		return level;
	}

	public void setLevel (float level) {
		this.level = level;
	}

	public static void fire (float prevLevel, float level) {
		MissionXpGainedEvent event =  (API.get(EventModule.class))
				.obtainFreeEvent(MissionXpGainedEvent.class);

		event.setPrevLevel(prevLevel);
		event.setLevel(level);

		API.get(EventModule.class).fireEvent(event);
	}
}
