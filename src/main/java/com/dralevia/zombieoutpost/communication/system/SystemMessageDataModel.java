/*
 * System message model that gets an event name and keeps the raw JSON payload. Lombok's @Data
 * generates the accessors. SockCommSystem.consumeMessage routes by getEventName() to the handlers
 * whose event parameter has that simple class name, and each event instance then loads itself from
 * getJson().
 */
package com.dralevia.zombieoutpost.communication.system;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.AMessageDataModel;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import lombok.Data;

@Data
public class SystemMessageDataModel extends AMessageDataModel {

    private String eventName;
    private JsonValue json;

    @Override
    public void load(JsonValue json) {
        // An explicit "eventName" in the payload always wins over one derived from type and
        // changeType.
        eventName = json.getString("eventName", null);
        if (eventName == null) {
            eventName = resolveEventNameFromType(json.getString("type", null), json.getString("changeType", null));
        }
        // The whole message JSON is kept, not just a part of it, because each dispatched event
        // reads its own fields from this object.
        this.json = json;
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.SYSTEM;
    }

    /**
     * Returns null when either field is missing or the pair is not mapped. A null name makes
     * consumeMessage drop the message. Both comparisons ignore case, so type "Guild" with
     * changeType "JOINED" gives "SockGuildJoined".
     */
    private String resolveEventNameFromType(String type, String changeType) {
        if (type == null || changeType == null) {
            return null;
        }
        // Only the "guild" type is mapped, so every other type resolves to null.
        if ("guild".equalsIgnoreCase(type)) {
            if ("joined".equalsIgnoreCase(changeType)) return "SockGuildJoined";
            if ("left".equalsIgnoreCase(changeType)) return "SockGuildLeft";
            if ("kicked".equalsIgnoreCase(changeType)) return "SockGuildKicked";
            if ("rolechange".equalsIgnoreCase(changeType)) return "SockGuildRoleChanged";
            if ("updated".equalsIgnoreCase(changeType)) return "SockGuildUpdated";
            if ("applied".equalsIgnoreCase(changeType)) return "SockGuildJoinRequestApplied";
            if ("approved".equalsIgnoreCase(changeType)) return "SockGuildJoinRequestApproved";
            if ("rejected".equalsIgnoreCase(changeType)) return "SockGuildJoinRequestRejected";
            if ("canceled".equalsIgnoreCase(changeType)) return "SockGuildJoinRequestCanceled";
            if ("clan_war_points_updated".equalsIgnoreCase(changeType)) return "SockClanWarPointsUpdated";
            if ("clan_war_day_changed".equalsIgnoreCase(changeType)) return "SockClanWarDayChanged";
            if ("clan_war_started".equalsIgnoreCase(changeType)) return "SockClanWarStarted";
            if ("clan_war_ended".equalsIgnoreCase(changeType)) return "SockClanWarEnded";
            if ("clan_war_clan_updated".equalsIgnoreCase(changeType)) return "SockClanWarClanUpdated";
            if ("clan_war_team_brawl_state_changed".equalsIgnoreCase(changeType)) return "SockClanWarTeamBrawlStateChanged";
            if ("clan_war_team_brawl_opponents_updated".equalsIgnoreCase(changeType)) return "SockClanWarTeamBrawlOpponentsUpdated";
            if ("clan_war_total_brawl_finished".equalsIgnoreCase(changeType)) return "SockClanWarTotalBrawlFinished";
        }
        return null;
    }
}
