/*
 * Parsed result of a join-clan call, read from JSON by load. It holds the clan id, the requested
 * account, the join status, a role id and a join request id. It is pooled, and reset returns every
 * field to the same defaults that load uses for missing keys.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;

public class JoinClanData extends ADataModel {
    /**
     * Join status values: the player joined at once, or a join request was created and is pending.
     */
    public static final String STATUS_JOINED = "joined";
    public static final String STATUS_REQUEST_CREATED = "request_created";

    static {
        Pooling.DATA_POOL.addPool(JoinClanData::new, JoinClanData.class);
    }

    private String clanId;
    private String requestedGameAccountId;
    private String joinStatus;
    /**
     * -1 stands for "no role id"; load and reset both fall back to it.
     */
    private int roleId = -1;
    private String joinRequestId;

    public void setClanId(String clanId) {
        this.clanId = clanId;
    }

    public void setJoinRequestId(String joinRequestId) {
        this.joinRequestId = joinRequestId;
    }

    public void setJoinStatus(String joinStatus) {
        this.joinStatus = joinStatus;
    }

    public void setRequestedGameAccountId(String requestedGameAccountId) {
        this.requestedGameAccountId = requestedGameAccountId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getClanId() {
        return clanId;
    }

    public String getRequestedGameAccountId() {
        return requestedGameAccountId;
    }

    public String getJoinStatus() {
        return joinStatus;
    }

    public int getRoleId() {
        return roleId;
    }

    public String getJoinRequestId() {
        return joinRequestId;
    }

    @Override
    public void load(JsonValue value) {
        // The clan id is read from the JSON key "guildId".
        this.clanId = value.getString("guildId", null);
        this.requestedGameAccountId = value.getString("requestedGameAccountId", null);
        this.joinStatus = value.getString("joinStatus", null);
        // The has check is needed because libGDX JsonValue.getInt without a default throws when
        // the key is missing.
        this.roleId = value.has("roleId") ? value.getInt("roleId") : -1;
        this.joinRequestId = value.getString("joinRequestId", null);
    }

    @Override
    public void reset() {
        super.reset();
        clanId = null;
        requestedGameAccountId = null;
        joinStatus = null;
        roleId = -1;
        joinRequestId = null;
    }
}
