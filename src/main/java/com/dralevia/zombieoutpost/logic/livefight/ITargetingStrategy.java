/*
 * Contract for picking which candidate fighter a shooter aims at.
 */
package com.dralevia.zombieoutpost.logic.livefight;

import com.badlogic.gdx.utils.Array;

public interface ITargetingStrategy {
    LiveFighter getTarget(LiveFighter shooter, Array<LiveFighter> candidates);
}
