/*
 * Chat activity entry for finishing a location. It finds the location's data from the completed
 * global level, writes the finished text with the formatted level number and the translated
 * location title, and picks the icon from the location's name.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityLocationFinishMessageDataModel;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class ActivityLocationMessageBox extends BasicImageActivityMessageBox<ActivityLocationFinishMessageDataModel> {

    @Override
    public void setData(ActivityLocationFinishMessageDataModel data, ChatClient.MessageData messageData) {
        super.setData(data, messageData);

        int completedGlobalLevel = data.getCompletedGlobalLevel();
        String locationTitle = GameData.get().getLocationDataFromGlobalLevel(completedGlobalLevel).getTitle();

        activityInfoLabel.setText(I18NKeys.LOCATION_TITLE_NUMBER_FINISHED.getKey());
        String formattedLevelNumber = GameData.get().getFormattedLevelNumber(completedGlobalLevel);
        CharSequence translatedKey = API.get(Localization.class).getTranslatedKey(locationTitle);
        // The two format arguments follow this order: the formatted level number first, then the
        // translated title.
        activityInfoLabel.format(formattedLevelNumber, translatedKey);

        // fetching for image
        String name = GameData.get().getLocationDataFromGlobalLevel(completedGlobalLevel).getName();
        // The icon path is the fixed prefix plus the location name, so a location named NAME uses
        // "global/ui-chat-location-NAME".
        icon.setDrawable(Resources.getDrawable("global/ui-chat-location-" + name));
    }
}
