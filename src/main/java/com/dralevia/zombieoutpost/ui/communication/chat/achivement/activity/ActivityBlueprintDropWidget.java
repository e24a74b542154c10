/*
 * Chat widget for blueprint drop activity messages; it keeps the inherited AActivityMessageWidget
 * behaviour and only decides which message box renders the data.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityBlueprintDropMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AActivityMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityBlueprintDropMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;

public class ActivityBlueprintDropWidget extends AActivityMessageWidget<ActivityBlueprintDropMessageDataModel> {
    @Override
    protected ActivityMessageBox<ActivityBlueprintDropMessageDataModel> getMessageBox() {
        // Builds a new ActivityBlueprintDropMessageBox on every call, typed to the same data model
        // as the widget's generic parameter.
        return new ActivityBlueprintDropMessageBox();
    }
}
