package com.dralevia.zombieoutpost.communication.chat.achivement.event;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClanFlagData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

/**
 * Chat message data for a player removed from the clan, tagged CLAN_KICKED, holding the removed
 * player's account id, username, avatar and frame plus the username of who removed them. Load
 * takes a flat object or one under "payload", then copies the own clan's flag from the clan
 * manager. Write sends only the strings; the flag is rebuilt from local clan data on every load.
 */
public class ClanKickedActivityMessageDataModel extends ActivityMessageDataModel {
    private String gameAccountId;
    private String username;
    private String avatar;
    private String frame;
    private String actorUsername;
    /**
     * reset never touches this, so if own clan data is absent during load the flag from an earlier
     * message stays.
     */
    private ClanFlagData clanFlag = new ClanFlagData();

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

    public ClanFlagData getClanFlag() {
        return clanFlag;
    }

    public void setClanFlag(ClanFlagData clanFlag) {
        this.clanFlag = clanFlag;
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.CLAN_KICKED;
    }

    @Override
    public void load(JsonValue rootValue) {
        // Resetting before the null check means an empty load still yields null ids and names and
        // default avatar and frame.
        reset();
        if (rootValue == null) {
            return;
        }

        JsonValue dataValue = rootValue.get("payload");
        if (dataValue == null) dataValue = rootValue;

        gameAccountId = dataValue.getString("gameAccountId", "");
        username = dataValue.getString("username", "");
        // Missing frame or avatar use the reset defaults; missing id, username or actor become ""
        // rather than null.
        frame = dataValue.getString("frame", "basic_frame");
        avatar = dataValue.getString("avatar", "mason_avatar");
        actorUsername = dataValue.getString("actionTakerUsername", "");

        // Only the own clan data is checked for null; the manager returned by API is used
        // directly.
        ClansManager clansManager = API.get(ClansManager.class);
        ClanData ownClanData = clansManager.getOwnClanData();
        if (ownClanData == null) return;

        ClanFlagData clanFlagData = ownClanData.getClanFlagData();
        clanFlag.setFrom(clanFlagData);
    }

    @Override
    public void write(Json json) {
        super.write(json);

        json.writeValue("gameAccountId", gameAccountId);
        json.writeValue("username", username);
        // The actor is written as "actionTakerUsername", matching load; the order of keys here
        // differs from load but does not affect reading by name.
        json.writeValue("actionTakerUsername", actorUsername);
        json.writeValue("frame", frame);
        json.writeValue("avatar", avatar);
    }

    @Override
    public void reset() {
        super.reset();
        gameAccountId = null;
        username = null;
        // After reset these are null, while load leaves "" for absent keys, so callers may see
        // either value.
        actorUsername = null;
        frame = "basic_frame";
        avatar = "mason_avatar";
    }
}
