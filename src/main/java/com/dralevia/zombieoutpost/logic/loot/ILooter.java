package com.dralevia.zombieoutpost.logic.loot;

/**
 * A looter whose loot timer is advanced on each update.
 */
public interface ILooter {
    /**
     * Seconds accumulated toward the next roll, reset after each roll.
     */
    float getTimer();

    void update(float delta);
}
