/*
 * Carries the chat activity message sent when a clan announcement changes. It reports
 * CLAN_ANNOUNCEMENT_UPDATED, reads the new text from JSON, and writes it back alongside the
 * superclass fields.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.event;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

public class AnnouncementUpdatedActivityMessageDataModel extends ActivityMessageDataModel {

    private String updatedAnnouncement;


    public String getUpdatedAnnouncement() {
        return updatedAnnouncement;
    }

    public void setUpdatedAnnouncement(String updatedAnnouncement) {
        this.updatedAnnouncement = updatedAnnouncement;
    }


    @Override
    public ChatMessageType getType() {
        return ChatMessageType.CLAN_ANNOUNCEMENT_UPDATED;
    }

    /**
     * Resetting first means null input, or input with no text, ends with "" instead of stale text.
     * Fields are read from a "payload" child when present, otherwise from the value itself. The
     * text falls back from "updatedAnnouncement" to "announcements" to "".
     */
    @Override
    public void load(JsonValue jsonValue) {
        reset();

        if (jsonValue == null) {
            return;
        }

        JsonValue payloadValue = jsonValue.get("payload");
        if (payloadValue == null) {
            payloadValue = jsonValue;
        }
        this.updatedAnnouncement = payloadValue.getString("updatedAnnouncement", payloadValue.getString("announcements", ""));
    }

    /**
     * Only the "updatedAnnouncement" key is written, so the "announcements" fallback that load
     * accepts never appears in the output.
     */
    @Override
    public void write(Json json) {
        super.write(json);

        json.writeValue("updatedAnnouncement", updatedAnnouncement);
    }

    /**
     * The field is set to "" rather than null, matching load's default.
     */
    @Override
    public void reset() {
        super.reset();

        this.updatedAnnouncement = "";
    }
}
