/*
 * Chat activity box for finishing an event tier: it puts the tier number into the sentence and
 * chooses an icon per tier.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventTierFinishMessageDataModel;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class ActivityTierFinishedMessageBox extends BasicImageActivityMessageBox<EventTierFinishMessageDataModel> {

    @Override
    public void setData(EventTierFinishMessageDataModel messageData, ChatClient.MessageData data) {
        super.setData(messageData, data);

        int eventTier = messageData.getTier();
        activityInfoLabel.setText(I18NKeys.TIER_FINISHED.getKey());
        activityInfoLabel.format(eventTier);
        // The icon name is built from the tier, so tier 3 looks up "ui-chat-event-tier-3".
        Drawable drawable = Resources.getDrawable("ui-chat-event-tier-"+eventTier);
        icon.setDrawable(drawable);
    }

}
