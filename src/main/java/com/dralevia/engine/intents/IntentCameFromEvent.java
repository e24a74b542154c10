/*
 * Event that carries one Intents.IntentData to listeners; Intents.checkIntents sets it through the
 * setter right before firing the event.
 */
package com.dralevia.engine.intents;

import com.dralevia.engine.events.Event;

public class IntentCameFromEvent extends Event {

    private Intents.IntentData currentIntentData;

    public void setCurrentIntentData(Intents.IntentData currentIntentData) {
        this.currentIntentData = currentIntentData;
    }

    public Intents.IntentData getCurrentIntentData() {
        return currentIntentData;
    }
}
