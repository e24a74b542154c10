/*
 * Chat activity box for obtaining a pet. It maps the rarity number from the message to a rarity
 * title and translates it. It then fills the obtained-pet sentence with that text and shows the
 * elite pet icon.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityRarePetObtainMessageDataModel;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class ActivityPetObtainMessageBox
        extends BasicImageActivityMessageBox<ActivityRarePetObtainMessageDataModel> {

    @Override
    public void setData(ActivityRarePetObtainMessageDataModel messageData, ChatClient.MessageData data) {
        super.setData(messageData, data);

        // DrawRarity.fromNumber turns the stored rarity number into a rarity whose title is a
        // localization key, not display text.
        String rarityTitle = DrawRarity.fromNumber(messageData.getRarityNumber()).getTitle();
        Localization localization = API.get(Localization.class);
        // The key is translated here, so the sentence receives readable rarity text.
        CharSequence translatedKey = localization.getTranslatedKey(rarityTitle);

        // setText must come before format so that format fills the obtained-pet sentence.
        activityInfoLabel.setText(I18NKeys.OBTAINED_PET.getKey());
        activityInfoLabel.format(translatedKey);
        Drawable drawable = Resources.getDrawable("ui-chat-elite-pet");
        icon.setDrawable(drawable);
    }

}
