/*
 * Holds the payload for changing a clan member's role: the member's game account id, the previous
 * role and the new role. The static block registers the no-argument constructor with the shared
 * data pool so instances can be obtained from it. Callers fill the fields through the setters
 * before the model is sent.
 */
package com.dralevia.zombieoutpost.clans;

import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.pooling.Pooling;

public class ChangeClanMemberRoleRequestModel extends ABasicAPIClient.RequestModel {

    static {
        Pooling.DATA_POOL.addPool(ChangeClanMemberRoleRequestModel::new, ChangeClanMemberRoleRequestModel.class);
    }

    private String gameAccountId;
    private String prevRole;
    private String role;

    public ChangeClanMemberRoleRequestModel() {
    }

    public void setGameAccountId(String gameAccountId) {
        this.gameAccountId = gameAccountId;
    }
    public void setPrevRole(String prevRole) {
        this.prevRole = prevRole;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getGameAccountId() {
        return gameAccountId;
    }

    public String getRole() {
        return role;
    }

    public String getPrevRole() {
        return prevRole;
    }

    /**
     * Runs the parent reset first, then nulls all three fields, so an instance reused from the
     * pool carries no account id or roles from an earlier request.
     */
    @Override
    public void reset() {
        super.reset();
        this.gameAccountId = null;
        this.role = null;
        this.prevRole = null;
    }
}
