/*
 * Chat widget type for EventPlaceInBucketMessageDataModel messages. Its shared behavior comes from
 * AActivityMessageWidget, and only the getMessageBox hook is defined here.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventPlaceInBucketMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AActivityMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;

public class EventPlaceInBucketWidget extends AActivityMessageWidget<EventPlaceInBucketMessageDataModel> {

    @Override
    protected ActivityMessageBox<EventPlaceInBucketMessageDataModel> getMessageBox() {
        return null;
    }
}
