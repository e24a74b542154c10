/*
 * Shows one notification on the ASM enter button whenever its cooldown timer is not running.
 * Opening the dialog and entering the event both restart that same timer with different lengths.
 * The count is rechecked when the timer finishes or the game resumes.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class ASMEnterButtonNotificationProvider extends ANotificationProvider implements EventListener {

    /**
     * 300 seconds after the dialog opens; the event-enter cooldown below is 7200 seconds.
     */
    private static final float DIALOG_OPEN_COOLDOWN_SECONDS = 60f * 5f;
    private static final float EVENT_ENTER_COOLDOWN_SECONDS = 60f * 120f;

    /**
     * Shared by both cooldowns, so the latest call wins: entering the event and then opening the
     * dialog cuts the remaining wait to 300 seconds.
     */
    private static final String DIALOG_OPEN_COOLDOWN_TIMER_KEY = "asm-enter-dialog-notification-cooldown";

    public ASMEnterButtonNotificationProvider() {
        this.minPriority = INotificationProvider.Priority.RED;

        API.get(EventModule.class).registerEventListener(this);
    }

    public static void markDialogOpened() {
        restartCooldown(DIALOG_OPEN_COOLDOWN_SECONDS);
    }

    public static void markEventEntered() {
        restartCooldown(EVENT_ENTER_COOLDOWN_SECONDS);
    }

    private static void restartCooldown(float cooldownSeconds) {
        TimerManager timerManager = API.get(TimerManager.class);
        // Removing first means the timer restarts with the full new duration.
        timerManager.removeTimer(DIALOG_OPEN_COOLDOWN_TIMER_KEY);
        timerManager.startTimer(DIALOG_OPEN_COOLDOWN_TIMER_KEY, cooldownSeconds, false, false);

        NotificationsManager.updateNotificationState(ASMEnterButtonNotificationProvider.class);
    }

    @Override
    public void updateNotificationCount() {
        this.notificationCount = 0;

        TimerManager timerManager = API.get(TimerManager.class);
        boolean isTimerStillRunning = timerManager.isTimerActive(DIALOG_OPEN_COOLDOWN_TIMER_KEY);

        // Count is 1 whenever no cooldown is active, including before either mark method has ever
        // run.
        if (!isTimerStillRunning) {
            this.notificationCount++;
        }
    }

    @EventHandler
    public void onTimerFinishedEvent(TimerFinishedEvent event) {
        // Finish events for other timers are ignored.
        if (DIALOG_OPEN_COOLDOWN_TIMER_KEY.equals(event.key)) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @EventHandler
    public void onGameResumedEvent(GameResumedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }
}
