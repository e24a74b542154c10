/*
 * Event with a public int key code that can be set directly or through the setter.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.events.Event;

public class KeyTypedEvent extends Event {

    public int keyCode;

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }
}
