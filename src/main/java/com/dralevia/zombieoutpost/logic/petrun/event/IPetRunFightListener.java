/*
 * Marks a listener for mission-mode fight events whose state is the pet-run fight state.
 */
package com.dralevia.zombieoutpost.logic.petrun.event;

import com.dralevia.zombieoutpost.logic.fight.IMissionModeFightListener;
import com.dralevia.zombieoutpost.logic.petrun.PetRunFight;

public interface IPetRunFightListener extends IMissionModeFightListener<PetRunFight.PetRunFightState> {
}
