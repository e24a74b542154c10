/*
 * Carries the auth user id, session id and message of an app check that finished and failed. The
 * event comes from the EventModule pool and is read back through its getters.
 */
package com.dralevia.engine.events.net;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class AppCheckFinishAndFailedEvent extends Event {

    private String authUserId;
    private String message;
    private String sessionId;

    public String getAuthUserId() {
        return authUserId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The parameters come in the order authUserId, sessionId, message, which differs from the
     * order the fields are declared in, so callers must match them by position.
     */
    public static void fire (String authUserId, String sessionId, String message) {
        EventModule eventModule = API.get(EventModule.class);
        AppCheckFinishAndFailedEvent event = eventModule.obtainFreeEvent(AppCheckFinishAndFailedEvent.class);
        event.authUserId = authUserId;
        event.message = message;
        event.sessionId = sessionId;
        eventModule.fireEvent(event);
    }
}
