/*
 * Holds one FighterTacticalsManager per registered fighter and applies prime, tick and deactivate
 * calls to all of them in registration order. Each per-fighter manager is built from that
 * fighter's own tactical save data. Managers are kept in a map keyed by fighter, used for
 * unregistering, and in an array used for iteration. nuke deactivates everything and then empties
 * both collections.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.realtimefight.RealTimeFightSimulator;

public class RealTimeFightTacticalsManager {

    private final ObjectMap<LiveFighter, FighterTacticalsManager> lookup = new ObjectMap<>();
    private final Array<FighterTacticalsManager> tacticalsManagers = new Array<>();

    public Array<FighterTacticalsManager> getTacticalsManagers() {
        return tacticalsManagers;
    }

    private final RealTimeFightSimulator simulator;
    private final ILFTacticalEffectListener listener;

    public RealTimeFightTacticalsManager(RealTimeFightSimulator simulator, ILFTacticalEffectListener listener) {
        this.simulator = simulator;
        this.listener = listener;
    }

    /**
     * A fighter without fight data is not registered, and the call returns null. The owner
     * supplier always returns this fighter. Registering the same fighter twice adds a second
     * manager to the array, while the map keeps only the newer one.
     */
    public FighterTacticalsManager register(LiveFighter fighter) {
        if (fighter.getFightData() == null) {
            return null;
        }
        FighterTacticalsManager tacticalsManager = new FighterTacticalsManager(simulator, () -> fighter, listener);
        tacticalsManagers.add(tacticalsManager);
        lookup.put(fighter, tacticalsManager);

        // Null tactical save data leaves this manager registered but with no boosts.
        tacticalsManager.initFromLoadout(fighter.getFightData().getTacticalSaveData());

        return tacticalsManager;
    }

    /**
     * A null or unknown fighter is ignored. A found manager has all its layers deactivated before
     * it is dropped from iteration.
     */
    public void unregister(LiveFighter liveFighter) {
        if (liveFighter == null) {
            return;
        }
        FighterTacticalsManager removed = lookup.remove(liveFighter);
        if (removed != null) {
            removed.deActivateAll();
            tacticalsManagers.removeValue(removed, true);
        }
    }

    /**
     * Offsets restart at index 0 for each fighter, so cooldowns are spread within a fighter's
     * boosts, not across fighters.
     */
    public void primeWithOffset() {
        for (int i = 0; i < tacticalsManagers.size; i++) {
            FighterTacticalsManager manager =  tacticalsManagers.get(i);
            manager.primeBoostsWithOffset();
        }
    }

    public void prime() {
        for (int i = 0; i < tacticalsManagers.size; i++) {
            FighterTacticalsManager manager =  tacticalsManagers.get(i);
            manager.primeBoosts();
        }
    }

    public void tickCooldownsOnly(float dt) {
        for (int i = 0; i < tacticalsManagers.size; i++) {
            FighterTacticalsManager manager =  tacticalsManagers.get(i);
            manager.tickOnlyCooldowns(dt);
        }
    }

    public void tickAll(float dt) {
        for (int i = 0; i < tacticalsManagers.size; i++) {
            FighterTacticalsManager manager =  tacticalsManagers.get(i);
            manager.tick(dt);
        }
    }

    public void deActivateAll() {
        for (int i = 0; i < tacticalsManagers.size; i++) {
            FighterTacticalsManager manager =  tacticalsManagers.get(i);
            manager.deActivateAll();
        }
    }

    /**
     * Deactivation runs first, while the managers are still reachable through the array.
     */
    public void nuke() {
        this.deActivateAll();
        tacticalsManagers.clear();
        lookup.clear();
    }
}
