/*
 * Chat activity entry for a player breaking into the top three: after the shared setup it sets the
 * fixed BROKE_TOP_THREE text key and the top-three icon, and reads no field of the model itself.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventBrokeTopMessageDataModel;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class ActivityBrokeRankMessageBox extends BasicImageActivityMessageBox<EventBrokeTopMessageDataModel>{

    @Override
    public void setData(EventBrokeTopMessageDataModel data, ChatClient.MessageData messageData) {
        super.setData(data, messageData);
        activityInfoLabel.setText(I18NKeys.BROKE_TOP_THREE.getKey());
        icon.setDrawable(Resources.getDrawable("ui-chat-event-top-3"));
    }
}
