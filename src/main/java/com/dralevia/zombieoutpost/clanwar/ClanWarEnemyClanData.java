/*
 * Holds an opposing clan's id, namespace, power, tier value and nested display info, read from a
 * JSON object. Each scalar field is null when its key is missing or JSON null. clanInfo is a final
 * object that is reloaded in place.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarEnemyClanData implements Pool.Poolable {

    private String id;
    private String namespace;
    /**
     * Power is read with getString, which uses asString, so a numeric JSON value arrives as its
     * text form.
     */
    private String power;
    /**
     * The tier value is a boxed Float, so an absent tier can be told apart from 0.0.
     */
    private Float tierValue;
    private final ClanWarEnemyClanInfoData clanInfo = new ClanWarEnemyClanInfoData();

    public void setId(String id) {
        this.id = id;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setTierValue(Float tierValue) {
        this.tierValue = tierValue;
    }

    public String getId() {
        return id;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPower() {
        return power;
    }

    public Float getTierValue() {
        return tierValue;
    }

    public ClanWarEnemyClanInfoData getClanInfo() {
        return clanInfo;
    }

    public void load(JsonValue jsonValue) {
        reset();

        if (jsonValue == null) return;

        id = ClanWarJsonUtils.getString(jsonValue, "id");
        namespace = ClanWarJsonUtils.getString(jsonValue, "namespace");
        power = ClanWarJsonUtils.getString(jsonValue, "power");
        tierValue = ClanWarJsonUtils.getFloat(jsonValue, "tierValue");
        // This runs even when "clanInfo" is missing; ClanWarEnemyClanInfoData.load then receives
        // null and just leaves its fields cleared.
        clanInfo.load(jsonValue.get("clanInfo"));
    }

    @Override
    public void reset() {
        id = null;
        namespace = null;
        power = null;
        tierValue = null;
        clanInfo.reset();
    }

}
