/*
 * Activity popup for zombie boss kills, shown through a zombie-kill box. The box is made on demand
 * when the base constructor calls this override.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.popup;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityZombieBossKillMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityZombieKillMessageBox;

public class ActivityZombieBossPopupWidget extends ActivityPopupWidget<ActivityZombieBossKillMessageDataModel> {


    @Override
    protected ActivityMessageBox<ActivityZombieBossKillMessageDataModel> getMessageBox() {
        return new ActivityZombieKillMessageBox();
    }
}
