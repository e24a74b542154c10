/*
 * Carries the defender id, the ticket spend id and the "win" or "loss" result of a team brawl
 * fight report, as a pooled request object.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.pooling.Pooling;

public class ClanWarTeamBrawlFightResultRequestModel extends ABasicAPIClient.RequestModel {

    private String defenderPlayerId;
    private String ticketSpendId;
    private String fightResult;

    static {
        // Registers a factory with the shared data pool when the class loads, so that instances
        // can be taken from the pool.
        Pooling.DATA_POOL.addPool(ClanWarTeamBrawlFightResultRequestModel::new, ClanWarTeamBrawlFightResultRequestModel.class);
    }

    public void setDefenderPlayerId (String defenderPlayerId) {
        this.defenderPlayerId = defenderPlayerId;
    }

    public void setFightResult (String fightResult) {
        this.fightResult = fightResult;
    }

    public void setTicketSpendId (String ticketSpendId) {
        this.ticketSpendId = ticketSpendId;
    }

    public String getDefenderPlayerId () {
        return defenderPlayerId;
    }

    public String getTicketSpendId () {
        return ticketSpendId;
    }

    public String getFightResult () {
        return fightResult;
    }

    @Override
    public void reset () {
        super.reset();
        defenderPlayerId = null;
        ticketSpendId = null;
        fightResult = null;
    }
}
