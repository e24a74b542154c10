/*
 * Chat activity box for joining a clan: text column and date only, with a fixed joined sentence.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.dralevia.engine.chat.ChatClient;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanJoinedActivityMessageDataModel;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class ClanJoinedActivityMessageBox extends ActivityMessageBox<ClanJoinedActivityMessageDataModel> {

    @Override
    protected void build(BorderedTable bubble) {
        // There is no icon cell, so the text column starts at the bubble's left padding.
        bubble.add(userNameInfoWrapper).spaceLeft(15f).grow();
        bubble.add(sentDateLabel).expandY().right().bottom().width(100).padRight(25);
    }

    @Override
    public void setData(ClanJoinedActivityMessageDataModel messageData, ChatClient.MessageData data) {
        super.setData(messageData, data);
        // The key is set with no format call, so the sentence has no values filled in.
        activityInfoLabel.setText(I18NKeys.CLAN_CHAT_JOINED.getKey());
    }

}
