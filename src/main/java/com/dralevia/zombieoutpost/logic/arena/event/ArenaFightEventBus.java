/*
 * Arena fight event bus: the mission-mode fight bus typed to arena fight states and listeners.
 */
package com.dralevia.zombieoutpost.logic.arena.event;

import com.dralevia.zombieoutpost.logic.arena.ArenaFightStates;
import com.dralevia.zombieoutpost.logic.fight.MissionModeFightEventBus;

public class ArenaFightEventBus extends MissionModeFightEventBus<ArenaFightStates, IArenaFightListener> {
}
