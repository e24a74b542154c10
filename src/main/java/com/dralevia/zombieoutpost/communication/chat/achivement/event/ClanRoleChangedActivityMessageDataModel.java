/*
 * Holds a chat activity entry announcing that a clan member's role changed, read from backend JSON
 * and written back through libGDX Json. load clears state, reads the member, actor and both roles
 * from the object or its nested payload, then takes the clan name from the local player's own clan
 * data instead of the message. write emits the member, actor and role fields but not the clan
 * name.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.event;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClanRole;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

public class ClanRoleChangedActivityMessageDataModel extends ActivityMessageDataModel {

    private String gameAccountId;
    private String username;
    private String avatar;
    private String frame;
    private String actorUsername;
    private String clanName;
    private ClanRole previousRole;
    private ClanRole updatedRole;

    public String getGameAccountId() {
        return gameAccountId;
    }

    public void setGameAccountId(String gameAccountId) {
        this.gameAccountId = gameAccountId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getActorUsername() {
        return actorUsername;
    }

    public void setActorUsername(String actorUsername) {
        this.actorUsername = actorUsername;
    }

    public String getClanName() {
        return clanName;
    }

    public void setClanName(String clanName) {
        this.clanName = clanName;
    }

    public ClanRole getPreviousRole() {
        return previousRole;
    }

    public void setPreviousRole(ClanRole previousRole) {
        this.previousRole = previousRole;
    }

    public ClanRole getUpdatedRole() {
        return updatedRole;
    }

    public void setUpdatedRole(ClanRole updatedRole) {
        this.updatedRole = updatedRole;
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.CLAN_ROLE_CHANGED;
    }

    @Override
    public void load(JsonValue jsonValue) {
        // Clearing first stops a reused instance from keeping values of an earlier message, and a
        // null input leaves it at the reset defaults.
        reset();
        if (jsonValue == null) return;
        // Both a wrapped message with fields under payload and a bare object with them at the top
        // level are accepted.
        JsonValue payload = jsonValue.get("payload");
        if (payload != null) {
            jsonValue = payload;
        }
        this.gameAccountId = jsonValue.getString("gameAccountId", "");
        this.username = jsonValue.getString("username", "");
        this.frame = jsonValue.getString("frame", "basic_frame");
        this.avatar = jsonValue.getString("avatar", "mason_avatar");
        this.actorUsername = jsonValue.getString("actionTakerUsername", "");
        // Each role has an alternate key: previousRole is used when present and prevRole
        // otherwise, likewise updatedRole before role; with neither key, fromRoleId receives an
        // empty string.
        this.previousRole = ClanRole.fromRoleId(jsonValue.getString("previousRole", jsonValue.getString("prevRole", "")));
        this.updatedRole = ClanRole.fromRoleId(jsonValue.getString("updatedRole", jsonValue.getString("role", "")));

        // The clan name reflects the reader's own clan at load time; with no own clan data it
        // stays null.
        ClansManager clansManager = API.get(ClansManager.class);
        ClanData ownClanData = clansManager.getOwnClanData();
        this.clanName = ownClanData == null ? null : ownClanData.getTitle();
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("gameAccountId", this.gameAccountId);
        json.writeValue("username", this.username);
        json.writeValue("frame", this.frame);
        json.writeValue("avatar", this.avatar);
        json.writeValue("actionTakerUsername", this.actorUsername);
        json.writeValue("previousRole", this.previousRole);
        json.writeValue("updatedRole", this.updatedRole);
    }

    @Override
    public void reset() {
        super.reset();
        this.gameAccountId = null;
        this.username = null;
        this.actorUsername = null;

        this.previousRole = null;
        this.updatedRole = null;

        // These match the fallbacks in load, so a cleared entry shows the same frame and avatar as
        // one whose JSON lacked them.
        this.frame = "basic_frame";
        this.avatar = "mason_avatar";
    }

    /**
     * Relies on ClanRole declaration order, with a smaller ordinal as the higher rank: ordinal 2
     * to 1 returns true, 1 to 2 false, equal roles false; both roles must be non-null.
     */
    public boolean isPromoted() {
        return updatedRole.ordinal() < previousRole.ordinal();
    }
}
