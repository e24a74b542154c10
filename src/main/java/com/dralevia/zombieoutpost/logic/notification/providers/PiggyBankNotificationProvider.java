/*
 * Decides whether the piggy bank offer shows a red notification badge. The count is 1 only when
 * the offer is active, can be opened, and a two-hour cooldown timer is not running; otherwise it
 * is 0. markDialogOpened restarts that cooldown and refreshes the badge at once. The provider also
 * recounts through NotificationsManager when the cooldown or either piggy bank timer finishes, and
 * when the game resumes.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.zombieoutpost.logic.offers.PiggyBankSystem;

public class PiggyBankNotificationProvider extends ANotificationProvider implements EventListener {

    private static final String DIALOG_OPEN_COOLDOWN_TIMER_KEY = "piggy-bank-dialog-notification-cooldown";

    /**
     * 2 * 60 * 60 = 7200 seconds, so the badge stays hidden for two hours after the dialog is
     * opened.
     */
    private static final float DIALOG_OPEN_COOLDOWN_SECONDS = 2 * 60 * 60;

    public PiggyBankNotificationProvider() {
        super();

        minPriority = INotificationProvider.Priority.RED;

        API.get(EventModule.class).registerEventListener(this);
    }

    public static void markDialogOpened() {
        PiggyBankSystem piggyBankSystem = API.get(PiggyBankSystem.class);
        // The cooldown starts only while the badge could actually show, so opening the dialog
        // while the offer is inactive or unopenable leaves no timer behind.
        if (piggyBankSystem.isOfferActive() && piggyBankSystem.canBeOpened()) {
            TimerManager timerManager = API.get(TimerManager.class);
            // Any running cooldown is removed first, so each opening restarts the full 7200
            // seconds from now.
            timerManager.removeTimer(DIALOG_OPEN_COOLDOWN_TIMER_KEY);
            timerManager.startTimer(DIALOG_OPEN_COOLDOWN_TIMER_KEY, DIALOG_OPEN_COOLDOWN_SECONDS, false, false);
            NotificationsManager.updateNotificationState(PiggyBankNotificationProvider.class);
        }
    }

    @Override
    public void updateNotificationCount() {
        // Reset first so that each early return below leaves the badge at zero.
        notificationCount = 0;

        PiggyBankSystem piggyBankSystem = API.get(PiggyBankSystem.class);

        if (!piggyBankSystem.isOfferActive()) {
            return;
        }

        TimerManager timerManager = API.get(TimerManager.class);
        if (timerManager.isTimerActive(DIALOG_OPEN_COOLDOWN_TIMER_KEY)) {
            return;
        }

        // The count never goes above 1.
        if (piggyBankSystem.canBeOpened()) {
            notificationCount++;
        }
    }

    @EventHandler
    public void onTimerFinishedEvent(TimerFinishedEvent event) {
        if (DIALOG_OPEN_COOLDOWN_TIMER_KEY.equals(event.key)
                || "piggy_bank_schedule".equals(event.key)
                || "piggy_bank_timer".equals(event.key)) {
            // The recount is posted through libGDX postRunnable, so it runs on the application
            // thread at the next frame rather than inside the timer event dispatch.
            Gdx.app.postRunnable(() -> {
                NotificationsManager.updateNotificationState(this);
            });
        }
    }

    @EventHandler
    public void onGameResumedEvent(GameResumedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

}
