/*
 * Fans each live-fight notification out to every registered listener. Each dispatch method loops
 * over the listener array in registration order and forwards its arguments unchanged; with no
 * listeners it does nothing.
 */
package com.dralevia.zombieoutpost.logic.livefight.event;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.logic.fightboost.FighterState;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.states.FightState;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.realtimefight.Attack;

public class LiveFightEventBus {
    /**
     * Kept in insertion order; every dispatch walks it by index from 0 up to size.
     */
    private final Array<ILiveFightStateListener> listeners = new Array<>();

    public void addListener(ILiveFightStateListener listener) {
        // The identity flag (true) lets two equal but distinct listener objects both register,
        // while adding the same object twice still leaves one entry.
        if (!listeners.contains(listener, true)) {
            listeners.add(listener);
        }
    }

    public void dispatchLiveFightStateChange(FightState oldState, FightState newState) {
        // The loop rereads listeners.size on each pass, so a listener added during a dispatch is
        // also called in that same pass.
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onLiveFightStateChanged(oldState, newState);
        }
    }

    /**
     * Forwards to a callback that comes from the real-time fight interface, not one declared in
     * this package.
     */
    public void dispatchFighterState(LiveFighter fighter, FighterState state) {
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onFighterState(fighter, state);
        }
    }

    public void dispatchDamageTaken(LiveFighter fighter, float dmg, Attack attack) {
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onDamageTaken(fighter, dmg, attack);
        }
    }

    public void dispatchAttackStarted(Attack attack) {
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onAttackStart(attack);
        }
    }

    public void dispatchAttackEnd(Attack attack) {
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onAttackEnd(attack);
        }
    }

    public void dispatchEnemyDrop(LiveFighter liveFighter, RewardPayload drop) {
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onRewardDrop(liveFighter, drop);
        }
    }

    /**
     * Named like the listener callback it forwards, unlike the dispatch-prefixed methods above.
     */
    public void onTacticalLayerActivated(LFBoostContext context, TargetSelection selection, LFBoostLayer layer, TacticalEffectData data) {
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onTacticalLayerActivated(context, selection, layer, data);
        }
    }

    public void onTacticalEffectApplied(LiveFighter target, LiveFighter source, LFBoostLayer layer, TacticalEffectData data) {
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onTacticalEffectApplied(target, source, layer, data);
        }
    }
}
