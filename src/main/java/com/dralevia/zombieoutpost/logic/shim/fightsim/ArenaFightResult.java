/*
 * Holds the outcome of one arena fight: the win or lose result inherited from FightSimResult, the
 * fight data for both sides, and a response object this instance owns. setData fills that response
 * by copying from another one rather than replacing it.
 */
package com.dralevia.zombieoutpost.logic.shim.fightsim;

import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.arena.response.ArenaFightResponseData;

public class ArenaFightResult extends FightSimResult {
    private IFightData ownData;
    private IFightData opponentData;
    /**
     * Final and created with the instance, so getArenaFightData never returns null, and callers
     * holding this reference see what later setData calls copy in.
     */
    private final ArenaFightResponseData arenaFightData = new ArenaFightResponseData();

    public ArenaFightResponseData getArenaFightData() {
        return arenaFightData;
    }

    public IFightData getOwnData() {
        return ownData;
    }

    public void setOwnData(IFightData ownData) {
        this.ownData = ownData;
    }

    public IFightData getOpponentData() {
        return opponentData;
    }

    public void setOpponentData(IFightData opponentData) {
        this.opponentData = opponentData;
    }

    public void setData(ArenaFightResponseData data) {
        arenaFightData.setFrom(data);
    }
}
