/*
 * Carries a game-auth error code and optional text through the engine's event system. The two
 * static helpers take a pooled instance from EventModule, fill it and fire it at once, so callers
 * never construct the event themselves.
 */
package com.dralevia.engine.gameauth.event;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;

public class GameAuthErrorEvent extends Event {

    private GameAuthErrorCodes errorCode;
    private String message;

    public GameAuthErrorCodes getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Always tags the given text with DISPLAYABLE_ERROR so it is treated as a showable error.
     */
    public static void quickFireMessage(String message) {
        EventModule eventModule = API.get(EventModule.class);
        GameAuthErrorEvent event = eventModule.obtainFreeEvent(GameAuthErrorEvent.class);
        event.message = message;
        event.errorCode = GameAuthErrorCodes.DISPLAYABLE_ERROR;
        eventModule.fireEvent(event);
    }

    /**
     * Sets only the code. Message is not assigned here, so it keeps whatever value the obtained
     * instance already held.
     */
    public static void quickFire(GameAuthErrorCodes errorCode) {
        EventModule eventModule = API.get(EventModule.class);
        GameAuthErrorEvent event = eventModule.obtainFreeEvent(GameAuthErrorEvent.class);
        event.errorCode = errorCode;
        eventModule.fireEvent(event);
    }
}
