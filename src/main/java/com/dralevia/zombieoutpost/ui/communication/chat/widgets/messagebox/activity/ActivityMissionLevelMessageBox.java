/*
 * Chat activity box for a mission level reach: it uses the basic icon layout, fills the localized
 * text with the level and shows a fixed mission icon.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityMissionLevelReachMessageDataModel;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class ActivityMissionLevelMessageBox extends BasicImageActivityMessageBox<ActivityMissionLevelReachMessageDataModel> {

    @Override
    public void setData(ActivityMissionLevelReachMessageDataModel messageData, ChatClient.MessageData data) {
        super.setData(messageData, data);

        activityInfoLabel.setText(I18NKeys.REACHED_MISSION_LEVEL.getKey());
        // The level is shown one higher than stored, so a message with level 4 reads as level 5;
        // format runs after setText, so it fills the freshly set text.
        activityInfoLabel.format(messageData.getLevel() + 1);
        Drawable drawable = Resources.getDrawable("ui-chat-mission-level");
        icon.setDrawable(drawable);
    }

}
