/*
 * Arena fight listener: the mission-mode listener contract typed to ArenaFightStates, with nothing
 * added.
 */
package com.dralevia.zombieoutpost.logic.arena.event;

import com.dralevia.zombieoutpost.logic.arena.ArenaFightStates;
import com.dralevia.zombieoutpost.logic.fight.IMissionModeFightListener;

public interface IArenaFightListener extends IMissionModeFightListener<ArenaFightStates> {
}
