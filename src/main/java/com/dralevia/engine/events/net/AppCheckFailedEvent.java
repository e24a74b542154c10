/*
 * Records a failed app check with its auth user id, session id and message. The event is fired
 * through EventModule, and the tracking annotations map it to the event name "app_check_failed".
 */
package com.dralevia.engine.events.net;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "app_check_failed")
public class AppCheckFailedEvent extends Event {

	@TrackingField(fieldName = "auth_user_id")
	private String authUserId;
	@TrackingField(fieldName = "message")
	private String message;

	@TrackingField(fieldName = "session_id")
	private String sessionId;

	public static void fire (String authUserId, String sessionId, String message) {
		EventModule eventModule = API.get(EventModule.class);
		AppCheckFailedEvent event = eventModule.obtainFreeEvent(AppCheckFailedEvent.class);
		// The context is set on every fire, so each instance this method sends is tagged
		// "AppCheck".
		event.setContext("AppCheck");
		event.authUserId = authUserId;
		event.message = message;
		event.sessionId = sessionId;
		eventModule.fireEvent(event);
	}
}
