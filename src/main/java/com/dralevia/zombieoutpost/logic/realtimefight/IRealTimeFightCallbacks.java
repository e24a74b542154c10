/*
 * Receives events from the real-time fight simulator. Each method has an empty default, so a
 * listener overrides only the events it needs.
 */
package com.dralevia.zombieoutpost.logic.realtimefight;

import com.dralevia.zombieoutpost.logic.fightboost.FighterState;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;

public interface IRealTimeFightCallbacks {

    default void onAttackStart(Attack attack) {

    }

    default void onAttackEnd(Attack attack) {

    }

    default void onFighterState(LiveFighter fighter, FighterState state) {

    }

    default void onDamageTaken(LiveFighter fighter, float amount, Attack attack) {

    }

}
