/*
 * Supplies static no-op counterparts of the fight-state and reward-drop callbacks; each takes the
 * listener as its first argument and returns without touching any input.
 */
package com.dralevia.zombieoutpost.logic.livefight.event;

import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.states.FightState;

public final class ILiveFightStateListener$_CC {
    public static void $default$onLiveFightStateChanged(ILiveFightStateListener _this, FightState oldState, FightState newState) {
    }

    public static void $default$onRewardDrop(ILiveFightStateListener _this, LiveFighter liveFighter, RewardPayload payload) {
    }
}
