/*
 * Event with no fields and an explicit, empty, public no-argument constructor.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.events.Event;

public class TutorialsReadyGameStart extends Event {


	public TutorialsReadyGameStart() {

	}
}
