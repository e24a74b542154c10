/*
 * Groups child listeners under a parent and mirrors the parent's lifecycle onto them through
 * EventModule. Activation registers every child. Deactivation disables each child at once and
 * defers its deactivate call to a runnable posted for the next frame. Destruction disables each
 * child and removes it, deferring removal only while EventModule reports that events are firing,
 * then forgets all children. A child added after activation is not registered until the next
 * activation.
 */
package com.dralevia.engine.events;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

public abstract class ParentEventListener implements ChildEventListener {
    Array<ChildEventListener> children;

    public ParentEventListener() {
        this.children = new Array<ChildEventListener>();
    }

    public void addChildListener(ChildEventListener childEventListener) {
        children.add(childEventListener);
    }

    public void removeChildListener(ChildEventListener childEventListener) {
        children.removeValue(childEventListener, true);
    }

    protected void onEventListenerActivated(EventModule eventModule) {
        for(ChildEventListener child : children) {
            eventModule.registerEventListener(child);
        }
    }

    protected void onEventListenerDeactivated(EventModule eventModule) {
        for(ChildEventListener _child : children) {
            // The child is copied into a final local so the anonymous runnable can capture it.
            final ChildEventListener child = _child;

            eventModule.deferredDisable(child);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    eventModule.deactivate(child);
                }
            });

        }
    }

    protected void onEventListenerDestroyed(EventModule eventModule) {
        for(ChildEventListener _child : children) {
            final ChildEventListener child = _child;
            eventModule.deferredDisable(child);

            // while events are being fired, removal is postponed to the next frame
            if (eventModule.isFire()) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        eventModule.removeEventListener(child);
                    }
                });
            } else {
                eventModule.removeEventListener(child);
            }


        }
        // Cleared after the loop, so a destroyed parent holds no children and a later activation
        // registers none.
        children.clear();
    }
}
