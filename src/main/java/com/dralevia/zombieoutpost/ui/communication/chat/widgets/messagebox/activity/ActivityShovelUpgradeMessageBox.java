/*
 * Chat activity box for a shovel upgrade: it fills the upgrade sentence with the level and shows
 * the shovel blade icon.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityShovelUpgradeMessageDataModel;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class ActivityShovelUpgradeMessageBox extends BasicImageActivityMessageBox<ActivityShovelUpgradeMessageDataModel> {

    @Override
    public void setData(ActivityShovelUpgradeMessageDataModel messageData, ChatClient.MessageData data) {
        super.setData(messageData, data);

        activityInfoLabel.setText(I18NKeys.UPGRADED_SHOVEL.getKey());
        // The level is shown one higher than stored, so a stored level 0 appears as 1.
        activityInfoLabel.format(messageData.getLevel() + 1);
        Drawable drawable = Resources.getDrawable("ui-chat-shovel-blade-upgraded");
        icon.setDrawable(drawable);
    }

}
