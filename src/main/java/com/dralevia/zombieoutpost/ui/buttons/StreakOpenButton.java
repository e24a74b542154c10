/*
 * Icon button that opens the daily streak dialog and keeps its notification badge current. It
 * registers as an event listener at construction, and each of its three streak handlers (unlocked,
 * reset, claimed) asks NotificationsManager to re-evaluate DailyStreakNotificationProvider, so the
 * badge follows streak changes even while the dialog is closed.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.DailyStreakResetEvent;
import com.dralevia.zombieoutpost.events.StreakClaimedEvent;
import com.dralevia.zombieoutpost.events.StreakUnlockedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.DailyStreakNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.streak.DailyStreakDialog;

public class StreakOpenButton extends MainUIIconButton implements EventListener {


    public StreakOpenButton() {
        super(OffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui-lte-consecutivedays");

        // Registration happens before any click handler is set, so events are received from
        // construction onward.
        API.get(EventModule.class).registerEventListener(this);

        setOnClick(() -> DialogManager.show(DailyStreakDialog.class));
    }

    /**
     * All three handlers trigger the same re-evaluation; only the triggering event differs.
     */
    @EventHandler
    public void onStreakUnlocked(StreakUnlockedEvent event) {
        NotificationsManager.updateNotificationState(DailyStreakNotificationProvider.class);
    }

    @EventHandler
    public void onStreakReset(DailyStreakResetEvent event) {
        NotificationsManager.updateNotificationState(DailyStreakNotificationProvider.class);
    }

    @EventHandler
    public void onStreakClaimed(StreakClaimedEvent event) {
        NotificationsManager.updateNotificationState(DailyStreakNotificationProvider.class);
    }
}
