/*
 * Chat widget for pet obtain activity messages; the AActivityMessageWidget parent handles
 * behaviour, and this subclass only supplies the message box.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityRarePetObtainMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AActivityMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityPetObtainMessageBox;

public class ActivityPetRarityObtainWidget extends AActivityMessageWidget<ActivityRarePetObtainMessageDataModel> {
    @Override
    protected ActivityMessageBox<ActivityRarePetObtainMessageDataModel> getMessageBox() {
        // Creates a new ActivityPetObtainMessageBox on each call, typed to
        // ActivityRarePetObtainMessageDataModel so the box and widget share one data model.
        return new ActivityPetObtainMessageBox();
    }
}
