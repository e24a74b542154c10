/*
 * Stat tracker contract: update() refreshes the cached state that getDisplayValue() and
 * getIconPath() expose.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics;

public interface IWalkieTalkieTracker {
    CharSequence getDisplayValue();
    String getIconPath();

    void update();
}
