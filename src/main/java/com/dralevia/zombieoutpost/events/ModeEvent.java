/*
 * Shared base that holds the WIN/LOSE Outcome enum used by mode events such as the metro run.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;

public class ModeEvent extends Event {
	public enum Outcome {
		WIN,
		LOSE
	}
}
