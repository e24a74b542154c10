/*
 * Event bus for zombie-hunt fights, specialising the generic mission-mode bus to
 * ZombieHuntFightState and IZombieHuntFightListener.
 */
package com.dralevia.zombieoutpost.logic.zombiehunt.event;

import com.dralevia.zombieoutpost.logic.fight.MissionModeFightEventBus;
import com.dralevia.zombieoutpost.logic.zombiehunt.ZombieHuntFight;

public class ZombieHuntFightEventBus extends MissionModeFightEventBus<ZombieHuntFight.ZombieHuntFightState, IZombieHuntFightListener> {
}
