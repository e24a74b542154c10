/*
 * Owns the boosts active for one fighter and forwards ticks and fighter-state events to them.
 * Boosts are kept in an insertion-ordered list for iteration and in a map keyed by boost id, which
 * blocks duplicates and serves removals; both structures must change together. `initFromFightData`
 * rebuilds the set from drone and pet data. `processEvent` forwards only events about the fighter
 * the owner supplier currently returns, compared by reference.
 */
package com.dralevia.zombieoutpost.logic.fightboost;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.drones.DronesSaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.logic.realtimefight.RealTimeFightSimulator;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

public class FighterBoostManager {
    /**
     * Both collections hold the same instances; `addBoost`, `removeBoost` and `clear` keep them in
     * step.
     */
    private final Array<LFBoostInstance> activeBoosts = new Array<>();
    private final ObjectMap<String, LFBoostInstance> activeBoostMap = new ObjectMap<>();

    private final RealTimeFightSimulator simulator;
    private final Supplier<LiveFighter> ownerSupplier;
    private final ILFTacticalEffectListener tacticalEffectListener;

    public FighterBoostManager (RealTimeFightSimulator simulator, Supplier<LiveFighter> ownerSupplier, ILFTacticalEffectListener tacticalEffectListener) {
        this.tacticalEffectListener = tacticalEffectListener;
        this.simulator = simulator;
        this.ownerSupplier = ownerSupplier;
    }

    public Array<LFBoostInstance> getActiveBoosts () {
        return activeBoosts;
    }

    public void processEvent (LiveFighter fighter, FighterState fighterState) {
        // The supplier is read on each call, so a change of owner takes effect immediately.
        if (fighter == ownerSupplier.get()) {
            processEvent(fighterState);
        }
    }

    public void activateAll () {
        for (LFBoostInstance activeBoost : activeBoosts) {
            activeBoost.activate();
        }
    }

    private void processEvent (FighterState fighterState) {
        for (int i = 0; i < activeBoosts.size; i++) {
            LFBoostInstance boost = activeBoosts.get(i);
            boost.processEvent(fighterState);
        }
    }

    public void tick (float delta) {
        for (int i = 0; i < activeBoosts.size; i++) {
            LFBoostInstance boost = activeBoosts.get(i);
            boost.tick(delta);
        }
    }

    public void initFromFightData (IFightData fightData) {
        // Clearing first resets every old boost, so reusing the manager for a new fight starts
        // from an empty set.
        clear();

        final Array<FightBoostData> allBoosts = new Array<>();

        // Fight data may come without drones data
        final DronesSaveData dronesSaveData = fightData.getDronesSaveData();
        if (dronesSaveData != null) {
            // Drone boosts are gathered before pet boosts, so when ids collide the drone boost is
            // kept and `addBoost` drops the pet one.
            DronesManager.reportFightBoosts(dronesSaveData, allBoosts);
        }

        if (fightData.getPetsSaveData() != null) {
            PetsManager.reportAllFightBoosts(fightData, allBoosts);
        }

        for (FightBoostData allBoost : allBoosts) {
            addBoost(allBoost);
        }
    }

    public void addBoost (FightBoostData boostData) {
        // Rejects a null boost, a boost with no id, an id already present, and a boost with no
        // layers; the first boost added under an id wins.
        if (boostData == null) return;
        if (boostData.getId() == null) return;
        // block duplicate boosts
        if (activeBoostMap.containsKey(boostData.getId())) return;
        if (boostData.getLayers().isEmpty()) return;

        LFBoostInstance instance = new LFBoostInstance();
        // The simulator is passed as the instance's sim API, and the instance shares the owner
        // supplier, so its layers act for the same fighter.
        instance.configure(simulator, tacticalEffectListener, ownerSupplier, boostData);

        activeBoostMap.put(boostData.getId(), instance);
        activeBoosts.add(instance);
    }

    public void removeBoost (String boostId) {
        if (boostId == null) return;

        final LFBoostInstance remove = activeBoostMap.remove(boostId);
        if (remove != null) {
            // Resetting before removal deactivates the boost's layers, so nothing stays applied
            // once it is no longer tracked.
            remove.reset();
            // Removal matches by identity, finding the exact instance taken from the map.
            activeBoosts.removeValue(remove, true);
        }
    }

    /**
     * Resets trigger counts and deactivates layers but keeps every boost registered, so
     * `activateAll` or new events can fire them again.
     */
    public void deActivateAll () {
        for (LFBoostInstance activeBoost : activeBoosts) {
            activeBoost.reset();
        }
    }

    public void clear() {
        deActivateAll();
        activeBoosts.clear();
        activeBoostMap.clear();
    }
}
