/*
 * Typed event bus for endless graveyard fights: it reuses the mission-mode bus, bound to the
 * graveyard fight state and graveyard listener types.
 */
package com.dralevia.zombieoutpost.logic.graveyard.event;

import com.dralevia.zombieoutpost.logic.fight.MissionModeFightEventBus;
import com.dralevia.zombieoutpost.logic.graveyard.EndlessGraveyardFight;

public class EndlessGraveyardFightEventBus
    extends MissionModeFightEventBus<EndlessGraveyardFight.EndlessGraveyardFightState,
        IEndlessGraveyardFightListener> {
    // No additional methods at the moment
}
