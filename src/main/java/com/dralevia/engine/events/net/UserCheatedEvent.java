/*
 * Tells listeners which kind of cheat was detected, carrying the NetworkConnectivity.CheatType on
 * a pooled EventModule event.
 */
package com.dralevia.engine.events.net;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.utils.NetworkConnectivity;

public class UserCheatedEvent extends Event {

	private NetworkConnectivity.CheatType cheatType;

	public NetworkConnectivity.CheatType getCheatType () {
		return cheatType;
	}

	/**
	 * The cheat type is stored as given, with no check for null.
	 */
	public static void fire (NetworkConnectivity.CheatType cheatType) {
		EventModule eventModule = API.get(EventModule.class);
		UserCheatedEvent event = eventModule.obtainFreeEvent(UserCheatedEvent.class);
		event.cheatType = cheatType;
		eventModule.fireEvent(event);
	}
}
