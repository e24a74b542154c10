/*
 * Event with one public float delta that code reads and writes directly.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.events.Event;

public class GameTickEvent extends Event {

    public float delta;
}
