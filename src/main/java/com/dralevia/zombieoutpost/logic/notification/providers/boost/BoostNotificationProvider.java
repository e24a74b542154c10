/*
 * Same badge logic as the ASM boost provider, but for the main boost button in the trade layout's
 * bottom panel and with a red minimum priority: disabled gives 0, free gives 1, and a paid button
 * shows 1 once TimerManager reports no seconds left for its key.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.boost;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.ABoostButton;

public class BoostNotificationProvider extends ANotificationProvider {

    public BoostNotificationProvider() {
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        ABoostButton.MainBoostButton button = GameUI.get().getTradeUILayout().getBottomPanel().getBoostButton();
        if(!button.isEnabled()) {
            notificationCount = 0;
            return;
        }

        if(button.isFree()) {
            notificationCount = 1;
        } else {
            TimerManager timerManager = API.get(TimerManager.class);

            // The button's key names its cooldown timer; the count flips from 0 to 1 as soon as
            // this drops to zero or below.
            float secondsRemaining = timerManager.getSecondsRemaining(button.getKey());
            notificationCount = secondsRemaining > 0?0:1;

        }

    }
}
