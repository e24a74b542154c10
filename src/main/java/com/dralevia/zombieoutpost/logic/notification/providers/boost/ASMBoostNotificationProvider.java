/*
 * Computes a single badge count for the boost button on the bottom panel of the ASM layout, with
 * an orange minimum priority. A disabled button gives 0 and a free one gives 1; otherwise the
 * count is 1 only once the button's cooldown timer has run out.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.boost;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.ABoostButton;

public class ASMBoostNotificationProvider extends ANotificationProvider {

    public ASMBoostNotificationProvider() {
        minPriority = INotificationProvider.Priority.ORANGE;
    }

    @Override
    public void updateNotificationCount() {
        ABoostButton.ASMBoostButton button = GameUI.get().getAsmUILayout().getBottomPanel().getBoostButton();
        if(!button.isEnabled()) {
            notificationCount = 0;
            return;
        }

        if(button.isFree()) {
            notificationCount = 1;
        } else {
            TimerManager timerManager = API.get(TimerManager.class);

            float secondsRemaining = timerManager.getSecondsRemaining(button.getKey());
            // A timer with time left, e.g. 12.5 seconds, gives 0; a remaining value of 0 or below
            // gives 1.
            notificationCount = secondsRemaining > 0?0:1;

        }

    }
}
