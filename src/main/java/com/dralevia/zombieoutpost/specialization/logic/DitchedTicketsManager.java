/*
 * Decides when to show the ditched-tickets offer dialog. Once constructed, it listens for both
 * reroll events. After each reroll it checks that the one-day offer timer is not active and that
 * the tickets spent on rerolls have reached the cap, and if so it shows the dialog. Closing that
 * dialog starts the timer, which blocks further offers while it runs.
 */
package com.dralevia.zombieoutpost.specialization.logic;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.specialization.data.SpecializationSaveData;
import com.dralevia.zombieoutpost.specialization.events.SpecializationRerollAllEvent;
import com.dralevia.zombieoutpost.specialization.events.SpecializationRerollStatEvent;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.DitchedTicketsOfferDialog;

public class DitchedTicketsManager implements EventListener {
    /**
     * A spent-ticket count equal to this value already qualifies for the offer.
     */
    private static final int DITCHED_TICKETS_CAP = 200;

    public static final String SPEC_DITCHED_TICKETS_OFFER_TIMER_KEY = "spec-ditched-tickets-offer-timer";
    public static final long SPEC_DITCHED_TICKETS_OFFER_TIMER_SECONDS = 24 * 60 * 60; // 1 day

    public DitchedTicketsManager() {
        API.get(EventModule.class).registerEventListener(this);
    }

    public static void tryToShowDitchedTicketsOffer() {
        // The timer is checked first, so during a cooldown the save data is never read.
        if (isOfferTimerActive()) return;

        if (getDitchedTicketsAmount() >= DITCHED_TICKETS_CAP) {
            DialogManager.show(DitchedTicketsOfferDialog.class);
        }
    }

    public static int getDitchedTicketsAmount() {
        SpecializationSaveData specSaveData = API.get(SaveData.class).get().getMissionsData().getSpecsSaveData();

        int rerollTicketsSpent = specSaveData.getRerollTicketsSpent();
        // Zero counts as a recorded value and is returned as is. Only a negative value means
        // spending was not tracked, and that sends the code to the estimate.
        if (rerollTicketsSpent >= 0) {
            return rerollTicketsSpent;
        }

        // fall back to estimating spent tickets from the reroll count
        int legacyRollCost = GameData.get().getSpecsGameData().getLegacyRollCost();
        // A cost of zero or less yields zero, so the estimate cannot go negative.
        if (legacyRollCost <= 0) return 0;

        int rerolls = specSaveData.getRerolls();
        // For example, 25 rerolls at a cost of 10 give 250, which meets the cap of 200 and allows
        // the offer.
        return rerolls * legacyRollCost;
    }

    public static boolean isOfferTimerActive() {
        TimerManager timerManager = API.get(TimerManager.class);
        // If no timer manager is registered, the offer never counts as on cooldown, and startTimer
        // does nothing.
        if (timerManager != null) {
            return timerManager.isTimerActive(SPEC_DITCHED_TICKETS_OFFER_TIMER_KEY);
        }

        return false;
    }

    public static void startTimer() {
        TimerManager timerManager = API.get(TimerManager.class);
        if (timerManager == null) return;

        timerManager.startTimer(SPEC_DITCHED_TICKETS_OFFER_TIMER_KEY, SPEC_DITCHED_TICKETS_OFFER_TIMER_SECONDS, false);
    }

    @EventHandler
    public void onSpecializationRerollAll(SpecializationRerollAllEvent event) {
        tryToShowDitchedTicketsOffer();
    }

    @EventHandler
    public void onSpecializationRerollStat(SpecializationRerollStatEvent event) {
        tryToShowDitchedTicketsOffer();
    }

    @EventHandler
    public void onDialogClosed(DialogClosed event) {
        // Only the offer dialog's own close starts the cooldown. Closing any other dialog leaves
        // it untouched.
        if (event.getAClass() == DitchedTicketsOfferDialog.class) {
            startTimer();
        }
    }
}
