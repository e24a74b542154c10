package com.dralevia.zombieoutpost.communication.chat.achivement.event;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

/**
 * Chat message data for a clan announcement change, tagged CLAN_ANNOUNCEMENT_UPDATED, holding the
 * new announcement text and the username of whoever changed it. Load accepts a flat object or one
 * nested under "payload", and write emits keys that load reads back.
 */
public class ClanAnnouncementUpdatedActivityMessageDataModel extends ActivityMessageDataModel {

    private String updatedAnnouncement;
    private String actorUsername;

    public String getUpdatedAnnouncement() {
        return updatedAnnouncement;
    }

    public void setUpdatedAnnouncement(String updatedAnnouncement) {
        this.updatedAnnouncement = updatedAnnouncement;
    }

    public String getActorUsername() {
        return actorUsername;
    }

    public void setActorUsername(String actorUsername) {
        this.actorUsername = actorUsername;
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.CLAN_ANNOUNCEMENT_UPDATED;
    }

    @Override
    public void load(JsonValue rootValue) {
        // Resetting first guarantees a null root leaves both strings empty rather than holding the
        // previous message.
        reset();
        if (rootValue == null) {
            return;
        }

        JsonValue dataValue = rootValue.get("payload");
        if (dataValue == null) dataValue = rootValue;

        // "updatedAnnouncement" wins when present; otherwise "announcements" is used, and "" if
        // neither exists. The fallback lookup runs every time, even when the first key is found.
        updatedAnnouncement = dataValue.getString("updatedAnnouncement", dataValue.getString("announcements", ""));
        actorUsername = dataValue.getString("actionTakerUsername", "");
    }

    @Override
    public void write(Json json) {
        super.write(json);

        json.writeValue("updatedAnnouncement", updatedAnnouncement);
        // Stored under "actionTakerUsername", the key load reads, not under the field's own name.
        json.writeValue("actionTakerUsername", actorUsername);
    }

    @Override
    public void reset() {
        super.reset();
        updatedAnnouncement = "";
        actorUsername = "";
    }
}
