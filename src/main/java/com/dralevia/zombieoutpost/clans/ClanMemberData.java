/*
 * Models one clan member, parsed from JSON. The class is registered with the data pool, and as a
 * Pool.Poolable its reset runs when a libGDX pool frees it. load applies defaults for every
 * missing key and picks the role from "role", then "roleId", then ClanRole.getWorstRole. setFrom
 * copies every field from another member, so one instance can mirror another without reparsing.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.pooling.Pooling;

public class ClanMemberData implements Pool.Poolable {

    static {
        // Registers the constructor reference as this type's factory when the class initializes.
        Pooling.DATA_POOL.addPool(ClanMemberData::new, ClanMemberData.class);
    }

    private String userId;
    private String avatarName;
    private String frameName;
    private String titleName;
    private String name;
    private String power;
    private long offlineSeconds;
    /**
     * Null only after reset or after loading a null payload; load with a real object always
     * assigns a role.
     */
    private ClanRole role;

    public void setAvatarName (String avatarName) {
        this.avatarName = avatarName;
    }

    public void setFrameName (String frameName) {
        this.frameName = frameName;
    }

    public void setName (String name) {
        this.name = name;
    }

    public void setOfflineSeconds (long offlineSeconds) {
        this.offlineSeconds = offlineSeconds;
    }

    public void setPower (String power) {
        this.power = power;
    }

    public void setRole (ClanRole role) {
        this.role = role;
    }

    public void setTitleName (String titleName) {
        this.titleName = titleName;
    }

    public void setUserId (String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatarName () {
        return avatarName;
    }

    public String getFrameName () {
        return frameName;
    }

    public String getTitleName () {
        return titleName;
    }

    public String getName() {
        return name;
    }

    public String getPower() {
        return power;
    }

    public long getOfflineSeconds () {
        return offlineSeconds;
    }

    public ClanRole getRole() {
        return role;
    }

    public void load (JsonValue jsonValue) {
        // Resetting first means a null payload leaves the defaults and a null role.
        reset();
        if (jsonValue == null) {
            return;
        }

        // The user id comes from "gameAccountId", falling back to an empty string.
        userId = jsonValue.getString("gameAccountId", "");
        avatarName = jsonValue.getString("avatar", "mason_avatar");
        frameName = jsonValue.getString("frame", "basic_frame");
        titleName = jsonValue.getString("title", "");
        name = jsonValue.getString("username", "");
        power = jsonValue.getString("power", "0");
        // A missing "offlineSeconds" gives 0.
        offlineSeconds = jsonValue.getLong("offlineSeconds", 0L);
        role = resolveRole(jsonValue);
    }

    /**
     * Copies all eight fields, role included; a null argument throws NullPointerException.
     */
    public void setFrom (ClanMemberData other) {
        userId = other.getUserId();
        avatarName = other.getAvatarName();
        frameName = other.getFrameName();
        titleName = other.getTitleName();
        name = other.getName();
        power = other.getPower();
        offlineSeconds = other.getOfflineSeconds();
        role = other.getRole();
    }

    @Override
    public void reset () {
        // These defaults match the fallbacks in load, so a freed member and a member loaded from
        // an empty object look alike except for the role.
        userId = "";
        avatarName = "mason_avatar";
        frameName = "basic_frame";
        titleName = "";
        name = "";
        power = "0";
        offlineSeconds = 0L;
        role = null;
    }

    private ClanRole resolveRole (JsonValue jsonValue) {
        JsonValue roleValue = jsonValue.get("role");
        // "role" takes precedence: when both keys are present, "roleId" is never read.
        if (roleValue != null) {
            return ClanRole.fromRoleId(roleValue.asString());
        }

        JsonValue roleIdValue = jsonValue.get("roleId");
        if (roleIdValue != null) {
            return ClanRole.fromRoleId(roleIdValue.asString());
        }

        // With neither key present, the member gets the worst role.
        return ClanRole.getWorstRole();
    }
}
