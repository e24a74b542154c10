/*
 * Marks the end of clan war days in chat, adding only its message type to the inherited loading,
 * writing and reset behavior.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.event;

import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

public class ClanWarDaysEndedActivityMessageDataModel extends ActivityMessageDataModel {
    @Override
    public ChatMessageType getType() {
        return ChatMessageType.CLAN_WAR_DAYS_ENDED;
    }
}
