/*
 * Event with an unread count set through its setter; reset returns the count to 0 so a reused
 * instance starts empty.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.events.Event;

/**
 * Fired when the support chat reports new messages, with the count of unread ones.
 */
public class SupportMessageEvent extends Event {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void reset() {
        super.reset();
        count = 0;
    }
}
