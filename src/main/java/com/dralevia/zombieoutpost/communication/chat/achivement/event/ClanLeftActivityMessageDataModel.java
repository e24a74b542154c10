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
 * Chat message data for a player leaving the clan, tagged CLAN_LEFT, holding the leaver's account
 * id, username, avatar and frame. Load accepts flat JSON or JSON nested under "payload", then
 * copies the own clan's flag from the clan manager; write emits only the four strings, so the flag
 * is never sent.
 */
public class ClanLeftActivityMessageDataModel extends ActivityMessageDataModel {
    private String gameAccountId;
    private String username;
    private String avatar;
    private String frame;
    /**
     * Refilled through setFrom only when own clan data exists, and left alone by reset, so it can
     * keep an older flag.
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

    public ClanFlagData getClanFlag() {
        return clanFlag;
    }

    public void setClanFlag(ClanFlagData clanFlag) {
        this.clanFlag = clanFlag;
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.CLAN_LEFT;
    }

    @Override
    public void load(JsonValue rootValue) {
        // Reset runs before the null check so a null root still leaves null id and name and the
        // default frame and avatar.
        reset();
        if (rootValue == null) {
            return;
        }

        JsonValue dataValue = rootValue.get("payload");
        if (dataValue == null) dataValue = rootValue;

        gameAccountId = dataValue.getString("gameAccountId", "");
        username = dataValue.getString("username", "");
        // Absent frame or avatar fall back to the same defaults reset sets; absent id or username
        // become "".
        frame = dataValue.getString("frame", "basic_frame");
        avatar = dataValue.getString("avatar", "mason_avatar");

        // The manager is not null-checked here; a missing own clan only skips the flag copy.
        ClansManager clansManager = API.get(ClansManager.class);
        ClanData ownClanData = clansManager.getOwnClanData();
        if (ownClanData == null) return;

        ClanFlagData clanFlagData = ownClanData.getClanFlagData();
        clanFlag.setFrom(clanFlagData);
    }

    @Override
    public void write(Json json) {
        super.write(json);

        // These keys match the ones load reads, so a written message loads back with the same
        // strings.
        json.writeValue("gameAccountId", gameAccountId);
        json.writeValue("username", username);
        json.writeValue("frame", frame);
        json.writeValue("avatar", avatar);
    }

    @Override
    public void reset() {
        super.reset();
        // Reset leaves these null, whereas load stores "" for missing keys.
        gameAccountId = null;
        username = null;
        frame = "basic_frame";
        avatar = "mason_avatar";
    }
}
