/*
 * Chat activity entry for reaching a fame point value: after the shared setup it shows the
 * REACHED_FAME_POINT text with the model's value filled in, plus the fame point icon.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityFamePointMessageDataModel;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class ActivityFamePointReachMessageBox extends BasicImageActivityMessageBox<ActivityFamePointMessageDataModel> {

    @Override
    public void setData(ActivityFamePointMessageDataModel data, ChatClient.MessageData messageData) {
        super.setData(data, messageData);

        activityInfoLabel.setText(I18NKeys.REACHED_FAME_POINT.getKey());
        // format fills the placeholder of the key set on the line above, so it must come after
        // setText.
        activityInfoLabel.format(data.getValue());

        icon.setDrawable(Resources.getDrawable("ui-chat-fame-point"));
    }
}
