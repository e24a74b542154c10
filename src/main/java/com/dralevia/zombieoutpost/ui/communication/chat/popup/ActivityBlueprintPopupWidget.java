/*
 * Activity popup for blueprint drops. Its getMessageBox runs inside the base constructor, before
 * this class is initialized, so it only returns a new box and reads no fields.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.popup;

import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityBlueprintDropMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityBlueprintDropMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;

public class ActivityBlueprintPopupWidget extends ActivityPopupWidget<ActivityBlueprintDropMessageDataModel> {

    @Override
    protected ActivityMessageBox<ActivityBlueprintDropMessageDataModel> getMessageBox() {
        return new ActivityBlueprintDropMessageBox();
    }
}
