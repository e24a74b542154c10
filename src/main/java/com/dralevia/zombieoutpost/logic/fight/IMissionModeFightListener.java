/*
 * Fight listener for mission modes that adds state-change, victory and defeat callbacks, all empty
 * by default, to the real-time and tactical callbacks it inherits.
 */
package com.dralevia.zombieoutpost.logic.fight;

import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.realtimefight.IRealTimeFightCallbacks;

public interface IMissionModeFightListener<S extends Enum<S>> extends IRealTimeFightCallbacks, ILFTacticalEffectListener {

    default void onFightStateChanged(S previousState, S newState) {

    }

    default void onVictory() {

    }

    default void onDefeat() {

    }

}
