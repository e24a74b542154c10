/*
 * Carries a received JSON payload to listeners: fire obtains an event from the EventModule,
 * attaches the JsonValue and fires it, after which getData returns that same reference.
 */
package com.dralevia.zombieoutpost.events;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class AsmLteDataReceivedEvent extends Event {

	private JsonValue data;

	public JsonValue getData() {
		return data;
	}

	public static void fire(JsonValue data) {
		AsmLteDataReceivedEvent asmLteDataReceivedEvent = API.get(EventModule.class).obtainFreeEvent(AsmLteDataReceivedEvent.class);
		asmLteDataReceivedEvent.data = data;
		API.get(EventModule.class).fireEvent(asmLteDataReceivedEvent);
	}

}
