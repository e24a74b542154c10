/*
 * Holds the mutable state of one fight simulation: every fighter, the two sides, an id lookup, the
 * global turn, and a cached encounter-over flag with its dirty marker. Fighters enter through
 * addLeft or addRight, which build an MFighter, register it in the shared lists and map, load its
 * summed stats and give it the opposite side as its targets. Stats can later be changed by id
 * through setStat. clean empties everything so the same instance can be reused for another fight.
 */
package com.dralevia.zombieoutpost.logic.shim.fightsim;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.logic.missions.MFighter;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.fightsim.AFightSimulator;

public class FightSimInput {

    /**
     * Every fighter from both sides, in the order they were added.
     */
    private final Array<MFighter> fighters = new Array<>();
    /**
     * The side arrays are final and only cleared, never replaced, so the target lists handed to
     * fighters remain these same arrays.
     */
    private final Array<MFighter> left = new Array<>();
    private final Array<MFighter> right = new Array<>();
    private final ObjectMap<String, MFighter> idMap = new ObjectMap<>();

    private int globalTurn;
    /**
     * The simulator sets and reads these two flags; this class only stores them and resets both to
     * false in clean.
     */
    private boolean encounterOverDirty;
    private boolean encounterOverCache;

    public void setEncounterOverCache(boolean encounterOverCache) {
        this.encounterOverCache = encounterOverCache;
    }

    public void setEncounterOverDirty(boolean encounterOverDirty) {
        this.encounterOverDirty = encounterOverDirty;
    }

    public void setGlobalTurn(int globalTurn) {
        this.globalTurn = globalTurn;
    }

    public Array<MFighter> getFighters() {
        return fighters;
    }

    public Array<MFighter> getLeft() {
        return left;
    }

    public Array<MFighter> getRight() {
        return right;
    }

    public ObjectMap<String, MFighter> getIdMap() {
        return idMap;
    }

    public int getGlobalTurn() {
        return globalTurn;
    }

    public boolean isEncounterOverDirty() {
        return encounterOverDirty;
    }

    public boolean isEncounterOverCache() {
        return encounterOverCache;
    }

    public void setStats(String fighterId, ObjectFloatMap<MStat> stats) {
        for (ObjectFloatMap.Entry<MStat> stat : stats) {
            setStat(fighterId, stat.key, stat.value);
        }
    }

    /**
     * The id must already have been added: ObjectMap.get returns null for an unknown id, and the
     * call on it then throws.
     */
    public void setStat(String fighterId, MStat statId, float value) {
        MFighter fighter = this.idMap.get(fighterId);

        fighter.setStat(statId, value);
    }

    /**
     * Resets the turn to 0 and drops every fighter; without it, fighters from the last fight would
     * remain in the lists and the id map.
     */
    public void clean() {
        this.fighters.clear();
        this.left.clear();
        this.right.clear();
        this.idMap.clear();
        this.globalTurn = 0;
        this.encounterOverCache = false;
        this.encounterOverDirty = false;
    }

    public MFighter addLeft(String fighterId, IFightData data, AFightSimulator<?> simulator) {
        MFighter fighter = initFighter(fighterId, data, simulator, data.getSummedStats());
        // Left fighters target the right array and right fighters target the left array, so the
        // two sides face each other.
        fighter.setTargets(this.right);
        this.left.add(fighter);
        return fighter;
    }

    public MFighter addRight(String fighterId, IFightData data,  AFightSimulator<?> simulator) {
        MFighter fighter = initFighter(fighterId, data, simulator, data.getSummedStats());
        fighter.setTargets(this.left);
        this.right.add(fighter);
        return fighter;
    }

    private MFighter initFighter(String fighterId, IFightData data, AFightSimulator<?> simulator, ObjectFloatMap<MStat> stats) {
        final MFighter newFighter = new MFighter();
        newFighter.setName(fighterId);
        newFighter.setSystem(simulator);
        newFighter.setPlayerFightData(data);

        this.fighters.add(newFighter);
        // A repeated id replaces the earlier map entry but keeps both fighters in fighters, so
        // setStat then reaches only the newest one.
        this.idMap.put(fighterId, newFighter);

        // Stats are applied only after the map entry exists, because setStat finds the fighter by
        // its id.
        setStats(fighterId, stats);
        return newFighter;
    }
}
