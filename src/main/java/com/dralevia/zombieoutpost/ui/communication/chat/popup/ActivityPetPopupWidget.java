/*
 * Activity popup for rare pet obtains. The override gives a new pet-obtain box to the base
 * constructor, which adds it to the layout and restyles its bubble.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.popup;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityRarePetObtainMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityPetObtainMessageBox;

public class ActivityPetPopupWidget extends ActivityPopupWidget<ActivityRarePetObtainMessageDataModel> {



    @Override
    protected ActivityMessageBox<ActivityRarePetObtainMessageDataModel> getMessageBox() {
        return new ActivityPetObtainMessageBox();
    }
}
