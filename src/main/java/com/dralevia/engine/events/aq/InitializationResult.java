/*
 * Lists the three outcomes of a startup step, each with a numeric code and a display string;
 * GameStartFunnel.finish stores the display string as the event's result.
 */
package com.dralevia.engine.events.aq;

public enum InitializationResult {
    SUCCESS(0, "Success"),
    FAILURE(1, "Failure"),
    TIMEOUT(2, "Timeout");

    final String friendlyString;
    final int code;
    InitializationResult(int code, String friendlyString) {
        this.friendlyString = friendlyString;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getFriendlyString() {
        return friendlyString;
    }
}
