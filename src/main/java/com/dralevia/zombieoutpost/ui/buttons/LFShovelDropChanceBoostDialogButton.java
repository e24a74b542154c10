/*
 * Provides the live-fight shovel drop-chance boost button in the boost dialog. It shows a fixed
 * label with a multiplier of 1. Its durations come from the shovel drop-chance boost manager. A
 * granted reward activates that manager and redraws the labels and the notification badge.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.LFShovelDropChanceBoostNotificationProvider;

public class LFShovelDropChanceBoostDialogButton extends ABoostButton {

    public LFShovelDropChanceBoostDialogButton() {
        super(GameFont.BOLD_28, GameFont.BOLD_28, "lf-shovel-drop-chance-boost");
    }

    @Override
    protected Class<? extends ANotificationProvider> getNotificationProvider() {
        return LFShovelDropChanceBoostNotificationProvider.class;
    }

    @Override
    protected float getMultiplier() {
        return 1f;
    }

    @Override
    protected float getDuration() {
        return LiveFightSystem.get().getLfShovelDropChanceBoostManager().getDurationMinutes();
    }

    @Override
    public float getMaxDuration() {
        return LiveFightSystem.get().getLfShovelDropChanceBoostManager().getMaxDurationMinutes();
    }

    @Override
    protected void formatBoostLabel(float finalValue) {
        setBoostLabelText(I18NKeys.LF_SHOVEL_DROP_BUTTON_LABEL.getKey());
    }

    @Override
    public void rewardGranted() {
        // Activation happens first so that the following reEvaluate calls read the new boost
        // state.
        LiveFightSystem.get().getLfShovelDropChanceBoostManager().activate();
        reEvaluate();
        reEvaluateTimerLabel();
        NotificationsManager.updateNotificationState(getNotificationProvider());
    }

    public void refreshButton() {
        reEvaluate();
        reEvaluateTimerLabel();
    }
}
