/*
 * Chat widget for zombie boss kill activity messages; the AActivityMessageWidget parent does the
 * work, and this subclass only supplies the message box.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityZombieBossKillMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AActivityMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityZombieKillMessageBox;

public class ActivityZombieBossKillWidget extends AActivityMessageWidget<ActivityZombieBossKillMessageDataModel> {
    @Override
    protected ActivityMessageBox<ActivityZombieBossKillMessageDataModel> getMessageBox() {
        // Builds a new ActivityZombieKillMessageBox on every call, typed to
        // ActivityZombieBossKillMessageDataModel so the box and widget share one data model.
        return new ActivityZombieKillMessageBox();
    }
}
