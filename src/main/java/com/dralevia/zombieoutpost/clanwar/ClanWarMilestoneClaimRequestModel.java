/*
 * Request model carrying the id of the milestone to claim. A static block registers it once with
 * the shared data pool, so instances can be obtained and recycled through that pool.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.pooling.Pooling;

public class ClanWarMilestoneClaimRequestModel extends ABasicAPIClient.RequestModel {
    static {
        Pooling.DATA_POOL.addPool(ClanWarMilestoneClaimRequestModel::new, ClanWarMilestoneClaimRequestModel.class);
    }

    private String milestoneId;

    public void setMilestoneId(String milestoneId) {
        this.milestoneId = milestoneId;
    }

    public String getMilestoneId() {
        return milestoneId;
    }

    @Override
    public void reset() {
        super.reset();
        // The id is cleared after the base reset, so a pooled instance never carries a previous
        // milestone id.
        milestoneId = null;
    }

}
