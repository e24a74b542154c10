/*
 * Listener contract that takes any Event and declares through getEvents which event classes it
 * wants.
 */
package com.dralevia.engine.events;

import com.badlogic.gdx.utils.Array;

public interface GenericEventListener extends EventListener {
    void handleEvent(Event event);

    Array<Class<? extends Event>> getEvents();
}
