/*
 * Carries the result of an app check to event listeners: fire takes an instance from the event
 * module, writes the user id, session id and message straight into its fields, and hands it back
 * to the module to dispatch.
 */
package com.dralevia.engine.events.net;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class AppCheckFinishEvent extends Event {

    private String authUserId;
    private String sessionId;
    private String message;

    public String getAuthUserId() {
        return authUserId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMessage() {
        return message;
    }

    public static void fire(String userAuthId, String sessionId, String message) {
        EventModule eventModule = API.get(EventModule.class);

        AppCheckFinishEvent event = eventModule.obtainFreeEvent(AppCheckFinishEvent.class);

        event.authUserId = userAuthId;
        event.message = message;
        event.sessionId = sessionId;

        eventModule.fireEvent(event);
    }
}
