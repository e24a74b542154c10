/*
 * Request model that carries the id of a ticket spend to cancel. The static block registers a
 * factory for this class with the shared data pool, and reset clears the id along with the base
 * fields, so a pooled instance carries nothing over.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.pooling.Pooling;

public class ClanWarTeamBrawlTicketSpendCancelRequestModel extends ABasicAPIClient.RequestModel {

    static {
        Pooling.DATA_POOL.addPool(ClanWarTeamBrawlTicketSpendCancelRequestModel::new, ClanWarTeamBrawlTicketSpendCancelRequestModel.class);
    }

    private String ticketSpendId;

    public void setTicketSpendId(String ticketSpendId) {
        this.ticketSpendId = ticketSpendId;
    }

    public String getTicketSpendId() {
        return ticketSpendId;
    }

    @Override
    public void reset() {
        super.reset();
        ticketSpendId = null;
    }
}
