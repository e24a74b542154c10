/*
 * Merges the real-time fight callbacks and the tactical-effect callbacks into one listener type,
 * and adds state-change and reward-drop hooks whose empty defaults let implementers override
 * selectively.
 */
package com.dralevia.zombieoutpost.logic.livefight.event;

import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.states.FightState;
import com.dralevia.zombieoutpost.logic.realtimefight.IRealTimeFightCallbacks;

public interface ILiveFightStateListener extends IRealTimeFightCallbacks, ILFTacticalEffectListener {
    default void onLiveFightStateChanged(FightState oldState, FightState newState) {}

    default void onRewardDrop(LiveFighter liveFighter, RewardPayload payload) {}
}
