/*
 * Shows a single notification while the trade gear boost state is anything but GOOD, and none
 * while save data reports an LTE. Priority is red, lowered to orange for the MID state. Outside
 * code calls update to push a recalculation through NotificationsManager.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.ui.TotalBoostWidget;

public class TotalBoostNotificationProvider extends ANotificationProvider implements EventListener {


    public TotalBoostNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void updateNotificationCount() {
        boolean inLTE = API.get(SaveData.class).inLTE();
        if(inLTE) {
            notificationCount = 0;
            return;
        }
        TradeGearManager gearManager = API.get(TradeGearManager.class);
        // Reset so that a GOOD state leaves the count at zero.
        notificationCount = 0;
        if(gearManager.getBoostState() != TotalBoostWidget.BoostState.GOOD) notificationCount = 1;
    }

    @Override
    public void updateNotificationPriority() {
        TradeGearManager gearManager = API.get(TradeGearManager.class);
        Priority newPriority = Priority.RED;
        // Priority is computed without the LTE check, so it can change while the count is zero.
        if(gearManager.getBoostState() == TotalBoostWidget.BoostState.MID) newPriority = Priority.ORANGE;
        if(newPriority != minPriority) {
            minPriority = newPriority;
        }
    }


    public void update() {
        NotificationsManager.updateNotificationState(this);
    }
}
