/*
 * Carries command text from the console to event handlers, and carries back a failure message, a
 * close request and a suggested command. Lombok's @Data generates the accessors. clearState
 * empties all five fields, while reset only calls the superclass.
 */
package com.dralevia.engine.debug.console;

import com.dralevia.engine.events.Event;
import lombok.Data;

@Data

public class RawCommandEvent extends Event {
    private String commandText;
    private boolean failure;
    private String failureMessage;
    private boolean close;
    private String suggestedCommand;

    public void fail(String message) {
        this.failure = true;
        this.failureMessage = message;
    }

    public void close() {
        this.close = true;
    }

    public void clearState() {
        this.commandText = null;
        this.failure = false;
        this.failureMessage = null;
        this.close = false;
        this.suggestedCommand = null;
    }

    @Override
    public void reset() {
        super.reset();
        
    }
}
