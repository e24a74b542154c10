package com.dralevia.zombieoutpost.game.gamelogic.tasks;

/**
 * Lets an implementer report a progress value and whether that indicator is active.
 */
public interface TaskVisualProgressIndicator {
    float getProgress();
    boolean isActive();
}
