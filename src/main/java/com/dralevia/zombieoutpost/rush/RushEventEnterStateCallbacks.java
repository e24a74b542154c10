/*
 * Hooks for the event-enter flow in which every method is a no-op, so subclasses override only
 * what they need; enterEvent calls onEnterRequested, then onEnterGranted or failed.
 */
package com.dralevia.zombieoutpost.rush;

public abstract class RushEventEnterStateCallbacks {
    public void onRushLoadingStatesUpdated(CharSequence text, float progress) {
    }

    public void onEnterRequested(ARushController controller) {
    }

    public void failed(CharSequence reason, float progress) {
    }

    public void onEnterGranted() {
    }
}
