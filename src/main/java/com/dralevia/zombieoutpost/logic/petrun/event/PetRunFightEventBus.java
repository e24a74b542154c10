/*
 * Binds the mission-mode fight event bus to pet-run fight state and pet-run listeners.
 */
package com.dralevia.zombieoutpost.logic.petrun.event;

import com.dralevia.zombieoutpost.logic.fight.MissionModeFightEventBus;
import com.dralevia.zombieoutpost.logic.petrun.PetRunFight;

public class PetRunFightEventBus extends MissionModeFightEventBus<PetRunFight.PetRunFightState, IPetRunFightListener> {
}
