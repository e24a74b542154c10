/*
 * Declares the operations that fight logic can call on a running simulation: damaging, healing and
 * status effects, team lookup relative to a given fighter, target acquisition, visibility checks,
 * elapsed time, a shared random source, both team arrays and the wall value.
 */
package com.dralevia.zombieoutpost.logic.livefight.sim;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.states.FighterSpecialStatus;
import com.dralevia.zombieoutpost.logic.realtimefight.Attack;

import java.util.Random;

public interface IRealTimeFightSimAPI {
	void damageFighter(LiveFighter livefighter, float damage, Attack attack);

	Array<LiveFighter> getTeam(LiveFighter livefighter);

	Array<LiveFighter> getEnemyTeam(LiveFighter livefighter);

	LiveFighter acquireTarget(LiveFighter attackerFighter);

	void applyStatus(FighterSpecialStatus status, LiveFighter target, LiveFighter source);

	void healFighter(LiveFighter source, float healAmount);

	boolean isFighterInVisibleRange(LiveFighter source);

	float getTimeElapsedSeconds();

	Random getRandom();

	Array<LiveFighter> getLeftTeam();

	Array<LiveFighter> getRightTeam();

	float getWall();
}
