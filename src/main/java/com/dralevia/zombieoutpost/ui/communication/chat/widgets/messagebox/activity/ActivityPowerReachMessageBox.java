/*
 * Chat activity box for reaching a power value: it puts the localized power sentence, filled with
 * the message value, next to the reached-power icon.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityPowerReachMessageDataModel;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class ActivityPowerReachMessageBox extends BasicImageActivityMessageBox<ActivityPowerReachMessageDataModel> {

    @Override
    public void setData(ActivityPowerReachMessageDataModel messageData, ChatClient.MessageData data) {
        super.setData(messageData, data);

        activityInfoLabel.setText(I18NKeys.REACHED_POWER.getKey());
        // Unlike the level boxes, the value is passed as stored with no offset.
        activityInfoLabel.format(messageData.getValue());
        Drawable drawable = Resources.getDrawable("ui-chat-reached-power");
        icon.setDrawable(drawable);
    }

}
