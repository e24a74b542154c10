/*
 * A main-layout button for the piggy bank offer, with a countdown. Its click opens the offer
 * dialog while an offer is active, and otherwise an info dialog counting down to the next one. On
 * each frame, act picks the timer to show: the offer timer if an offer is active, the schedule
 * timer if not. It hides the timer when that one is not running. Otherwise it turns the seconds
 * left into an absolute end timestamp for the parent.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.PiggyBankNotificationProvider;
import com.dralevia.zombieoutpost.logic.offers.PiggyBankSystem;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.offers.PiggyBankDialog;

public class PiggyBankButton extends MainLayoutButtonWithTimer<MainUIIconButton> implements IMainLayoutButton {


    public PiggyBankButton() {
        super(new MainUIIconButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui-piggy-icon"), 154f, 156f);

        PiggyBankSystem piggyBankSystem = API.get(PiggyBankSystem.class);

        // The system is fetched once here and captured by the click lambda; it is checked again on
        // every click.
        getButtonWrapper().setOnClick(() -> {
            if(piggyBankSystem.isOfferActive()) {
                DialogManager.show(PiggyBankDialog.class);
            } else {
                DialogManager.show(PiggyBankInfoDialog.class);
            }
        });

        enableTimer(true);

        // Notifications from the piggy bank provider attach to the button wrapper, not to this
        // outer widget.
        NotificationsManager.registerButton(PiggyBankNotificationProvider.class, getButtonWrapper());
    }

    @Override
    public void act (float delta) {
        TimerManager timerManager = API.get(TimerManager.class);

        PiggyBankSystem piggyBankSystem = API.get(PiggyBankSystem.class);

        String activeTimer = "piggy_bank_timer";
        if(!piggyBankSystem.isOfferActive()) {
            activeTimer = "piggy_bank_schedule";
        }

        // The timer display is turned off when the chosen timer is not running, but the parent
        // still acts.
        if (!timerManager.isTimerActive(activeTimer)) {
            enableTimer(false);
            super.act(delta);
            return;
        }

        enableTimer(true);

        float seconds = timerManager.getSecondsRemaining(activeTimer);

        // The timestamp is recomputed every frame. For example, 90.5 s left gives now + 90500 ms.
        setUntilTimestamp(System.currentTimeMillis() + (long) (seconds * 1000));

        super.act(delta);
    }

    public static class PiggyBankInfoDialog extends InfoDialog {

        public PiggyBankInfoDialog() {
            setInfo(I18NKeys.PIGGY_BANK.getKey(), I18NKeys.PIGGY_BANK_WILL_BE_BACK_IN.getKey());
        }

        @Override
        public void act (float delta) {
            super.act(delta);

            TimerManager timerManager = API.get(TimerManager.class);

            // Outside the schedule timer's run, the label keeps whatever text it last received.
            if(timerManager.isTimerActive("piggy_bank_schedule")) {
                float remaining = timerManager.getSecondsRemaining("piggy_bank_schedule");
                // The int cast truncates, so 59.9 s is shown as 59 s.
                infoLabel.format(MiscUtils.formatSeconds((int) remaining));
            }
        }
    }
}
