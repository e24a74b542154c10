/*
 * Listener contract for endless graveyard fights, inheriting every mission-mode fight callback
 * with the graveyard fight state as its state type.
 */
package com.dralevia.zombieoutpost.logic.graveyard.event;

import com.dralevia.zombieoutpost.logic.fight.IMissionModeFightListener;
import com.dralevia.zombieoutpost.logic.graveyard.EndlessGraveyardFight;

public interface IEndlessGraveyardFightListener
    extends IMissionModeFightListener<EndlessGraveyardFight.EndlessGraveyardFightState> {
    // No new events at the moment
}
