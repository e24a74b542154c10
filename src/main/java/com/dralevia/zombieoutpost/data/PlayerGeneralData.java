/*
 * Holds a player's profile strings (user id, username, character, avatar, frame, title, realm and
 * namespace id) and fills them from a JSON object. load reads each field with a fallback default,
 * and reset assigns those same defaults, so a fresh, reset or partly loaded instance ends up with
 * the same baseline values. setFrom copies every field from another instance, so one object can
 * take on another's state without being replaced.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class PlayerGeneralData extends ADataModel {

    private String avatarName;
    private String characterName;
    private String frameName;
    private String namespaceId;

    private String titleName;
    private String userId;

    private String username;

    private String realmName;

    public void setAvatarName (String avatarName) {
        this.avatarName = avatarName;
    }

    public void setCharacterName (String characterName) {
        this.characterName = characterName;
    }

    public void setFrameName (String frameName) {
        this.frameName = frameName;
    }

    public void setNamespaceId (String namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setRealmName (String realmName) {
        this.realmName = realmName;
    }

    public void setTitleName (String titleName) {
        this.titleName = titleName;
    }

    public void setUserId (String userId) {
        this.userId = userId;
    }

    public void setUsername (String username) {
        this.username = username;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getCharacterName() {
        return characterName;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public String getFrameName() {
        return frameName;
    }

    public String getTitleName() {
        return titleName;
    }

    public String getRealmName() {
        return realmName;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    @Override
    public void load (JsonValue jsonValue) {
        // Each key that is absent falls back to the default that reset also uses. For example, an
        // object holding only "userId" gives characterName "mason", avatarName "mason_avatar" and
        // frameName "basic_frame".
        this.userId = jsonValue.getString("userId", "");
        // The JSON keys for character, avatar, frame and title end in "String" and don't match the
        // field names. A key spelled after the field name is ignored, and the default is kept.
        this.characterName = jsonValue.getString("characterString", "mason");
        this.avatarName = jsonValue.getString("avatarString", "mason_avatar");
        this.username = jsonValue.getString("username", "");
        this.frameName = jsonValue.getString("frameString", "basic_frame");
        this.titleName = jsonValue.getString("titleString", "");
        this.realmName = jsonValue.getString("realmName", "");
        this.namespaceId = jsonValue.getString("namespaceId", "");
    }

    @Override
    public void reset () {
        // The parent reset runs first. Then the defaults are written to match load's fallbacks, so
        // a reset instance looks the same as one loaded from an empty object.
        super.reset();
        userId = "";
        username = "";
        characterName = "mason";
        avatarName = "mason_avatar";
        frameName = "basic_frame";
        titleName = "";
        realmName = "";
        namespaceId = "";
    }

    /**
     * Overwrites all eight fields with the source's values, including nulls, without merging. A
     * null argument throws NullPointerException on the first field access.
     */
    public void setFrom (PlayerGeneralData remoteGeneralData) {
        this.userId = remoteGeneralData.userId;
        this.username = remoteGeneralData.username;
        this.characterName = remoteGeneralData.characterName;
        this.avatarName = remoteGeneralData.avatarName;
        this.frameName = remoteGeneralData.frameName;
        this.titleName = remoteGeneralData.titleName;
        this.realmName = remoteGeneralData.realmName;
        this.namespaceId = remoteGeneralData.namespaceId;
    }
}
