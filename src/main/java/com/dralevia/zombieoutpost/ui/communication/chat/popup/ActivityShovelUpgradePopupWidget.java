/*
 * Activity popup for shovel upgrades. The base constructor calls this getMessageBox once to obtain
 * the box it lays out, so the method creates the box without using fields.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.popup;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityShovelUpgradeMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityShovelUpgradeMessageBox;

public class ActivityShovelUpgradePopupWidget extends ActivityPopupWidget<ActivityShovelUpgradeMessageDataModel> {



    @Override
    protected ActivityMessageBox<ActivityShovelUpgradeMessageDataModel> getMessageBox() {
        return new ActivityShovelUpgradeMessageBox();
    }
}
