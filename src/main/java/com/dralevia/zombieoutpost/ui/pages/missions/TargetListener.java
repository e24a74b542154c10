/*
 * A one-shot proximity trigger. set stores a callback, copies the target point and keeps the
 * source vector by reference, so update, polled repeatedly, sees the source move, fires once the
 * source is within distance, then posts an audio event.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.math.Vector2;
import com.dralevia.zombieoutpost.audio.AudioManager;

public class TargetListener {

    private Runnable listener;
    private Vector2 target = new Vector2();
    private int distance;
    private Vector2 source;

    public void update() {
        if (listener != null) {
            // The check is inclusive, and source must be non-null while a listener is pending.
            if (source.dst(target) <= distance) {
                Runnable current = listener;
                // Cleared before running so the callback fires only once.
                listener = null;
                current.run();
                AudioManager.controller().postGlobalEvent(3031190994L);
            }
        }
    }

    public void set(Runnable listener, Vector2 source, Vector2 target, int distance) {
        // a still pending listener is fired before it gets replaced
        if (this.listener != null) {
            this.listener.run();
        }
        this.listener = listener;
        this.target.set(target);
        this.source = source;
        this.distance = distance;
    }

    public void clean() {
        this.listener = null;
    }
}
