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
 * Chat message data for a player joining the clan, tagged CLAN_JOINED, holding the joiner's
 * account id, username, avatar, frame and who approved the join. Load reads these from a flat
 * object or from "payload", then copies the flag of the local player's own clan from the clan
 * manager rather than from the message. Write emits only the string fields, so the flag is never
 * serialized and is rebuilt from the own clan on each load.
 */
public class ClanJoinedActivityMessageDataModel extends ActivityMessageDataModel {
    private String gameAccountId;
    private String username;
    private String avatar;
    private String frame;
    private String approvedBy;
    /**
     * Not cleared by reset and only overwritten when own clan data exists, so it can keep a flag
     * from an earlier load.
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

    public String getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(String approvedBy) {
        this.approvedBy = approvedBy;
    }

    public ClanFlagData getClanFlag() {
        return clanFlag;
    }

    public void setClanFlag(ClanFlagData clanFlag) {
        this.clanFlag = clanFlag;
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.CLAN_JOINED;
    }

    @Override
    public void load(JsonValue rootValue) {
        // Reset first so a null root leaves ids and names null and avatar and frame at their
        // defaults.
        reset();
        if (rootValue == null) {
            return;
        }

        JsonValue dataValue = rootValue.get("payload");
        if (dataValue == null) dataValue = rootValue;

        gameAccountId = dataValue.getString("gameAccountId", "");
        username = dataValue.getString("username", "");
        // Missing frame and avatar fall back to the same defaults reset uses, while missing id and
        // names become "" here rather than null.
        frame = dataValue.getString("frame", "basic_frame");
        avatar = dataValue.getString("avatar", "mason_avatar");
        approvedBy = dataValue.getString("actionTakerUsername", "");

        // The clan manager from API is used without a null check; only the own clan data is
        // checked.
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
        json.writeValue("frame", frame);
        json.writeValue("avatar", avatar);
        // The approver is written as "actionTakerUsername" so that load reads it back into
        // approvedBy.
        json.writeValue("actionTakerUsername", approvedBy);
    }

    @Override
    public void reset() {
        super.reset();
        // Nulls here differ from the "" that load assigns for missing keys, so callers may see
        // either for an unset id or name.
        gameAccountId = null;
        username = null;
        approvedBy = null;
        frame = "basic_frame";
        avatar = "mason_avatar";
    }
}
