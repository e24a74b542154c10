/*
 * Binds the mission-mode fight listener to clan fight states for guild fights.
 */
package com.dralevia.zombieoutpost.logic.guild.event;

import com.dralevia.zombieoutpost.logic.fight.IMissionModeFightListener;
import com.dralevia.zombieoutpost.logic.guild.ClanFightStates;

public interface IGuildFightListener extends IMissionModeFightListener<ClanFightStates> {
}
