/*
 * Holds one player's short profile, read from a JSON object into plain fields. The class
 * implements Pool.Poolable so an instance can be cleared and filled again. load always starts with
 * reset, so any level key that is missing or null keeps the reset value of -1, and vip stays false
 * unless the input sets it. The JsonValue passed to load is kept next to the parsed fields, so
 * callers can read keys that are not parsed here.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarShortInfoData implements Pool.Poolable {
    private static final int LEVEL_UNDEFINED = -1;

    private String gameAccountId;
    private String username;
    private String characterString;
    private int globalLevel;
    private int missionLevel;
    private String power;
    private boolean vip;
    private String avatarString;
    private String frameString;
    private String titleString;
    /**
     * Reference to the JSON object from the last load; reset sets it back to null.
     */
    private JsonValue rawData;

    public void setAvatarString(String avatarString) {
        this.avatarString = avatarString;
    }

    public void setCharacterString(String characterString) {
        this.characterString = characterString;
    }

    public void setFrameString(String frameString) {
        this.frameString = frameString;
    }

    public void setGameAccountId(String gameAccountId) {
        this.gameAccountId = gameAccountId;
    }

    public void setGlobalLevel(int globalLevel) {
        this.globalLevel = globalLevel;
    }

    public void setMissionLevel(int missionLevel) {
        this.missionLevel = missionLevel;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setRawData(JsonValue rawData) {
        this.rawData = rawData;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public String getGameAccountId() {
        return gameAccountId;
    }

    public String getUsername() {
        return username;
    }

    public String getCharacterString() {
        return characterString;
    }

    public int getGlobalLevel() {
        return globalLevel;
    }

    public int getMissionLevel() {
        return missionLevel;
    }

    public String getPower() {
        return power;
    }

    public boolean isVip() {
        return vip;
    }

    public String getAvatarString() {
        return avatarString;
    }

    public String getFrameString() {
        return frameString;
    }

    public String getTitleString() {
        return titleString;
    }

    public JsonValue getRawData() {
        return rawData;
    }

    /**
     * Calls reset first, so a reused instance never keeps values from an earlier load; a null
     * argument leaves the instance fully reset.
     */
    public void load(JsonValue raw) {
        reset();
        if (raw == null) {
            return;
        }
        rawData = raw;
        gameAccountId = ClanWarJsonUtils.getString(raw, "gameAccountId");
        username = ClanWarJsonUtils.getString(raw, "username");
        characterString = ClanWarJsonUtils.getString(raw, "characterString");
        // Levels are read by hand, and asInt runs only when the key exists and is not JSON null;
        // for example {"globalLevel":null} leaves getGlobalLevel() at -1, while {"globalLevel":0}
        // gives 0.
        JsonValue globalLevelValue = raw.get("globalLevel");
        if (globalLevelValue != null && !globalLevelValue.isNull()) {
            globalLevel = globalLevelValue.asInt();
        }
        JsonValue missionLevelValue = raw.get("missionLevel");
        if (missionLevelValue != null && !missionLevelValue.isNull()) {
            missionLevel = missionLevelValue.asInt();
        }
        power = ClanWarJsonUtils.getString(raw, "power");
        JsonValue vipValue = raw.get("vip");
        // True only when the key exists, is not JSON null and asBoolean yields true; a missing or
        // null value gives false.
        vip = vipValue != null && !vipValue.isNull() && vipValue.asBoolean();
        avatarString = ClanWarJsonUtils.getString(raw, "avatarString");
        frameString = ClanWarJsonUtils.getString(raw, "frameString");
        titleString = ClanWarJsonUtils.getString(raw, "titleString");
    }

    @Override
    public void reset() {
        gameAccountId = null;
        username = null;
        characterString = null;
        globalLevel = LEVEL_UNDEFINED;
        missionLevel = LEVEL_UNDEFINED;
        power = null;
        vip = false;
        avatarString = null;
        frameString = null;
        titleString = null;
        rawData = null;
    }
}
