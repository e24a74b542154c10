/*
 * Models one request to join a clan, parsed from a JSON object. Instances are pooled: the static
 * block registers a factory with Pooling.DATA_POOL, so list responses obtain and free them rather
 * than constructing them. load and reset use the same defaults, so a key missing from the JSON
 * gives the same value as a freshly reset instance.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;

public class ClanJoinRequestData extends ADataModel {

    static {
        // Runs once when the class is initialized, registering the constructor reference as the
        // factory for this type.
        Pooling.DATA_POOL.addPool(ClanJoinRequestData::new, ClanJoinRequestData.class);
    }

    /**
     * Stays null when the JSON lacks "joinRequestId".
     */
    private String joinRequestId;
    private String clanId;
    private String requestedGameAccountId;
    private long createdAtTimeMillis;
    private String userName;
    private String avatarName;
    private String frameName;
    /**
     * Kept as the raw string, with "0" when absent or reset.
     */
    private String power;

    public void setAvatarName (String avatarName) {
        this.avatarName = avatarName;
    }

    public void setClanId (String clanId) {
        this.clanId = clanId;
    }

    public void setCreatedAtTimeMillis (long createdAtTimeMillis) {
        this.createdAtTimeMillis = createdAtTimeMillis;
    }

    public void setFrameName (String frameName) {
        this.frameName = frameName;
    }

    public void setJoinRequestId (String joinRequestId) {
        this.joinRequestId = joinRequestId;
    }

    public void setPower (String power) {
        this.power = power;
    }

    public void setRequestedGameAccountId (String requestedGameAccountId) {
        this.requestedGameAccountId = requestedGameAccountId;
    }

    public void setUserName (String userName) {
        this.userName = userName;
    }

    public String getJoinRequestId () {
        return joinRequestId;
    }

    public String getClanId () {
        return clanId;
    }

    public String getRequestedGameAccountId () {
        return requestedGameAccountId;
    }

    public long getCreatedAtTimeMillis () {
        return createdAtTimeMillis;
    }

    public String getUserName () {
        return userName;
    }

    public String getAvatarName () {
        return avatarName;
    }

    public String getFrameName () {
        return frameName;
    }

    public String getPower () {
        return power;
    }

    @Override
    public void load (JsonValue jsonValue) {
        // Clears any previous request first, so a null payload leaves the reset defaults in place.
        reset();
        if (jsonValue == null) {
            return;
        }

        joinRequestId = jsonValue.getString("joinRequestId", null);
        // The clan id is read from the "guildId" key.
        clanId = jsonValue.getString("guildId", null);
        requestedGameAccountId = jsonValue.getString("requestedGameAccountId", null);
        // A missing "createdAt" gives 0.
        createdAtTimeMillis = jsonValue.getLong("createdAt", 0L);
        // These fallbacks match the values reset assigns.
        userName = jsonValue.getString("username", "");
        avatarName = jsonValue.getString("avatar", "mason_avatar");
        frameName = jsonValue.getString("frame", "basic_frame");
        power = jsonValue.getString("power", "0");
    }

    @Override
    public void reset () {
        // Clears base-class state before this class's own fields are reset.
        super.reset();
        joinRequestId = null;
        clanId = null;
        requestedGameAccountId = null;
        createdAtTimeMillis = 0L;
        userName = "";
        avatarName = "mason_avatar";
        frameName = "basic_frame";
        power = "0";
    }
}
