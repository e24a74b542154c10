/*
 * Specializes the mission-mode fight event bus for clan fight states and guild listeners.
 */
package com.dralevia.zombieoutpost.logic.guild.event;

import com.dralevia.zombieoutpost.logic.fight.MissionModeFightEventBus;
import com.dralevia.zombieoutpost.logic.guild.ClanFightStates;

public class ClanFightEventBus extends MissionModeFightEventBus<ClanFightStates, IGuildFightListener>{
}
