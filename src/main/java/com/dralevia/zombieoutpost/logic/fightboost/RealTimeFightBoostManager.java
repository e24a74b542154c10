/*
 * Runs the boost logic of a real-time fight through one FighterBoostManager per registered
 * LiveFighter. Each manager is stored both in a map keyed by fighter, used for removal, and in an
 * Array that tickAll, processEvent and deActivateAll walk by index in registration order. Every
 * manager gets the simulator and tactical-effect listener passed to this constructor.
 */
package com.dralevia.zombieoutpost.logic.fightboost;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.realtimefight.RealTimeFightSimulator;

public class RealTimeFightBoostManager {

    /**
     * Kept in step with boostManagers by register, unregister and nuke.
     */
    private final ObjectMap<LiveFighter, FighterBoostManager> lookup = new OrderedMap<>();
    private final Array<FighterBoostManager> boostManagers = new Array<>();

    /**
     * Returns the internal Array itself, so changes made by the caller affect what gets ticked.
     */
    public Array<FighterBoostManager> getBoostManagers () {
        return boostManagers;
    }

    private final RealTimeFightSimulator simulator;
    private final ILFTacticalEffectListener listener;

    public RealTimeFightBoostManager(RealTimeFightSimulator simulator, ILFTacticalEffectListener listener) {
        this.simulator = simulator;
        this.listener = listener;
    }

    /**
     * Fighters with no fight data get no manager and null is returned. Registering the same
     * fighter again replaces its map entry, but the earlier manager stays in the Array and keeps
     * being ticked.
     */
    public FighterBoostManager register(LiveFighter fighter) {
        if(fighter.getFightData() == null) return null;

        FighterBoostManager fighterBoostManager = new FighterBoostManager(simulator, () -> fighter, listener);
        boostManagers.add(fighterBoostManager);
        lookup.put(fighter, fighterBoostManager);

        // The manager is added to both collections before it is initialised from the fighter's
        // fight data.
        fighterBoostManager.initFromFightData(fighter.getFightData());

        return fighterBoostManager;
    }

    public void unregister(LiveFighter fighter) {
        if(fighter == null) return;
        FighterBoostManager fighterBoostManager = lookup.remove(fighter);
        if(fighterBoostManager != null) {
            fighterBoostManager.deActivateAll();
            // Removed by identity (true), not equals, after its boosts are deactivated.
            boostManagers.removeValue(fighterBoostManager, true);
        }
    }

    public void tickAll(float delta) {
        for (int i = 0; i < boostManagers.size; i++) {
            FighterBoostManager boostManager = boostManagers.get(i);

            boostManager.tick(delta);
        }
    }

    public void deActivateAll() {
        for (int i = 0; i < boostManagers.size; i++) {
            FighterBoostManager fighterBoostManager = boostManagers.get(i);
            fighterBoostManager.deActivateAll();
        }
    }

    /**
     * Every manager sees every event together with the fighter it concerns, not only that
     * fighter's own manager.
     */
    public void processEvent(LiveFighter fighter, FighterState eventState) {
        for (int i = 0; i < boostManagers.size; i++) {
            FighterBoostManager fighterBoostManager = boostManagers.get(i);
            fighterBoostManager.processEvent(fighter, eventState);
        }
    }

    /**
     * Clears each manager and empties both collections; unlike unregister it does not call
     * deActivateAll first.
     */
    public void nuke() {
        for (FighterBoostManager boostManager: boostManagers) {
            boostManager.clear();
        }
        boostManagers.clear();
        lookup.clear();
    }
}
