/*
 * Listener type for zombie-hunt fights, binding the generic mission-mode fight listener to
 * ZombieHuntFightState.
 */
package com.dralevia.zombieoutpost.logic.zombiehunt.event;

import com.dralevia.zombieoutpost.logic.fight.IMissionModeFightListener;
import com.dralevia.zombieoutpost.logic.zombiehunt.ZombieHuntFight;

public interface IZombieHuntFightListener extends IMissionModeFightListener<ZombieHuntFight.ZombieHuntFightState> {
}
