/*
 * Fans fight events out to registered listeners. Each dispatch method calls every listener in
 * registration order and passes the same arguments to all of them. Because addListener rejects a
 * listener that is already present, no listener is called twice for one event. Every loop re-reads
 * the list size on each step, so a listener added during a dispatch also receives that event.
 */
package com.dralevia.zombieoutpost.logic.fight;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.logic.fightboost.FighterState;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.realtimefight.Attack;

/**
 * S is the fight's state enum; L must accept states of that same type in onFightStateChanged.
 */
public class MissionModeFightEventBus<
        S extends Enum<S>,
        L extends IMissionModeFightListener<S>> {

    /**
     * Listeners in the order they were added; Array itself allows duplicates, so only addListener
     * keeps them out.
     */
    private final Array<L> listeners = new Array<>();

    public void addListener(L listener) {
        // The true flag compares by identity (==), so two equal but distinct listeners are both
        // added.
        if (!listeners.contains(listener, true)) {
            listeners.add(listener);
        }
    }

    public void removeListener(L listener) {
        // Removes by identity; does nothing when the listener is absent.
        listeners.removeValue(listener, true);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void dispatchStateChanged(S previousState, S newState) {
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onFightStateChanged(previousState, newState);
        }
    }

    public void dispatchVictory() {
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onVictory();
        }
    }

    public void dispatchDefeat() {
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onDefeat();
        }
    }

    public void dispatchFighterState(LiveFighter fighter, FighterState state) {
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onFighterState(fighter, state);
        }
    }

    public void dispatchDamageTaken(LiveFighter fighter, float amount, Attack cause) {
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onDamageTaken(fighter, amount, cause);
        }
    }
    public void dispatchAttackStarted(Attack attack) {
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onAttackStart(attack);
        }
    }

    public void dispatchAttackEnded(Attack attack) {
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onAttackEnd(attack);
        }
    }

    /**
     * Relays a tactical layer activation to every listener with unchanged arguments, just like the
     * dispatch methods above.
     */
    public void onTacticalLayerActivated(
            LFBoostContext ownerContext,
            TargetSelection selection,
            LFBoostLayer layer,
            TacticalEffectData sourceStats
    ) {
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onTacticalLayerActivated(ownerContext, selection, layer, sourceStats);
        }
    }

    /**
     * Relays each applied tactical effect to every listener with unchanged arguments.
     */
    public void onTacticalEffectApplied(
            LiveFighter source,
            LiveFighter target,
            LFBoostLayer layer,
            TacticalEffectData resultStats
    ) {
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onTacticalEffectApplied(source, target, layer, resultStats);
        }
    }
}
