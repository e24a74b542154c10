/*
 * Event whose progress is set by the sender and read by listeners; the field takes any float, and
 * the 0 to 1 range is not enforced here.
 */
package com.dralevia.engine.events.list.resources;

import com.dralevia.engine.events.Event;

/**
 * Fired on each loading frame with the asset manager's progress, from 0 to 1.
 */
public class ResourceLoadUpdateEvent extends Event {

    private float progress;

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
