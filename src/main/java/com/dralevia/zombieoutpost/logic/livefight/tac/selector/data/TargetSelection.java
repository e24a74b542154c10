/*
 * Pooled holder for the fighters a selector picks. configure binds the sim and owner and clears
 * old results. Selectors then add, sort, shuffle and cap the list. reset clears results but keeps
 * the sim and owner references.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.selector.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.sim.IRealTimeFightSimAPI;

import java.util.Comparator;

public class TargetSelection implements Pool.Poolable {
    private LiveFighter owner;
    private IRealTimeFightSimAPI simAPI;
    private final Array<LiveFighter> result = new Array<>();

    public Array<LiveFighter> getResult() {
        return result;
    }

    public IRealTimeFightSimAPI getSimAPI() {
        return simAPI;
    }

    public LiveFighter getOwner() {
        return owner;
    }

    public void configure(IRealTimeFightSimAPI simAPI, LiveFighter owner) {
        this.simAPI = simAPI;
        this.owner = owner;
        result.clear();
    }

    public void addResult(LiveFighter fighter) {
        result.add(fighter);
    }

    public int getResultCount() {
        return result.size;
    }

    /**
     * Uses the sim's random source, so the order follows the sim's random state.
     */
    public void shuffle() {
        MiscUtils.shuffle(simAPI.getRandom(), result);
    }

    public Array<LiveFighter> getOpponentTeam(){
        return simAPI.getEnemyTeam(owner);
    }

    /**
     * Chosen by the owner's side: left-side owners get the left team.
     */
    public Array<LiveFighter> getOwnTeam() {
        return owner.isLeft() ? simAPI.getLeftTeam() : simAPI.getRightTeam();
    }

    public LiveFighter acquireMainTarget() {
        return simAPI.acquireTarget(owner);
    }

    public void sort(Comparator<LiveFighter> comparator) {
        result.sort(comparator);
    }

    /**
     * Keeps the first entries, so sort or shuffle first: size 5 with limit 3 leaves entries 0 to
     * 2.
     */
    public void ensureLimit(int limit) {
        if (result.size > limit) {
            result.truncate(limit);
        }
    }

    @Override
    public void reset() {
        result.clear();
    }
}
