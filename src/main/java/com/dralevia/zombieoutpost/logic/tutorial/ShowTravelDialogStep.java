/*
 * Guides the player to the travel dialog while the saved tutorialStep is 2. The travel button is
 * hidden when the step starts, and it is shown again with an arrow once the first slot, or any
 * upgraded slot, reaches level 14. Until then, a currency update may point an arrow at the upgrade
 * button once: when the "water" slot is between 11 and 13, the "hireStaff" perk is not owned and
 * its price is affordable. Opening the travel dialog hides its map pointer, stores the unlocked
 * state and completes the step; closing the dialog brings the pointer back. Completing saves
 * tutorialStep 3 and fires a completion event for step index 2.
 */
package com.dralevia.zombieoutpost.logic.tutorial;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.events.list.TutorialStepCompleteEvent;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.buttons.TravelButton;
import com.dralevia.zombieoutpost.ui.dialogs.TravelDialog;
import com.dralevia.zombieoutpost.ui.dialogs.UpgradeDialog;
import com.dralevia.zombieoutpost.ui.widgets.popup.UpgradeTradePopup;

public class ShowTravelDialogStep extends ASoftTutorialStep implements INavigable {

    public static final String KEY = "show_travel_dialog";

    private static final int TRAVEL_BUTTON_LOCKED = 0;
    private static final int TRAVEL_BUTTON_UNLOCKED = 1;

    /**
     * Level at which the travel button is shown; it is also the exclusive upper bound for the
     * upgrade reminder.
     */
    private static int SLOT_LEVEL = 14;

    /**
     * Set once the upgrade reminder arrow has been shown; nothing here sets it back to false, so
     * each instance shows the reminder at most once.
     */
    private boolean upgradeReminderIsON;

    public ShowTravelDialogStep() {
        super(KEY);
    }

    @Override
    public void initOnStart() {
        // Steps up to 2 hide the travel button; past step 2 it is left as it is.
        if(API.get(ASaveData.class).get().tutorialStep > 2) {
            return;
        }

        int state = softTutorialManager.getState(stepName);
        if(state == TRAVEL_BUTTON_LOCKED) {
            start();
            lock();
        }
    }

    @Override
    protected void onStart() {
        // Slot levels are checked here only at saved step 2.
        if(API.get(ASaveData.class).get().tutorialStep != 2) {
            return;
        }

        String slotId = GameData.get().getCurrentLevelData().getSlots().first();
        int slotLevel = API.get(SaveData.class).getSlotLevels().get(slotId, 0);
        checkSlotLevel(slotLevel);
    }

    @Override
    public void lock() {
        // lock and unlock only toggle the travel button's visibility.
        GameUI.get().getTradeUILayout().getTravelBtn().setVisible(false);
    }

    @Override
    public void unlock() {
        GameUI.get().getTradeUILayout().getTravelBtn().setVisible(true);
    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded event) {
        if(API.get(ASaveData.class).get().tutorialStep != 2) {
            return;
        }

        String slotId = event.getSlotId();
        // A slot with no stored level defaults to 0 and so never reaches the threshold.
        int slotLevel = API.get(SaveData.class).getSlotLevels().get(slotId, 0);
        checkSlotLevel(slotLevel);
    }

    private void checkSlotLevel(int slotLevel) {

        // A slot whose level is 14 or above triggers the arrow.
        if(slotLevel >= SLOT_LEVEL) {
            // then we are ready to start the travel dialog tutorial
            unlock();
            // checkSlotLevel does not read the stored state, so each qualifying upgrade during
            // step 2 shows the button and the arrow again.
            startTheArrow();
        }

    }

    private void startTheArrow() {
        // An open upgrade popup is force-hidden before the arrow goes on the travel button.
        if(TradePopupManager.get(UpgradeTradePopup.class).isShown()) {
            TradePopupManager.get(UpgradeTradePopup.class).forceHide();
        }

        TravelButton travelButton = GameUI.get().getTradeUILayout().getTravelBtn();
        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(travelButton), 0, 100);
    }

    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated event) {
        if(API.get(ASaveData.class).get().tutorialStep != 2) {
            return;
        }

        int state = softTutorialManager.getState(stepName);
        if(state == TRAVEL_BUTTON_LOCKED) {
            // The reminder is keyed to the slot with id "water", whichever slot onStart treats as
            // first.
            int waterLVL = API.get(SaveData.class).getSlotLevels().get("water", 0);

            // upgrade arrow has to be used only ONCE because even if tutorial done, CurrencyUpdated event might come again
            if((waterLVL > 10 && waterLVL < SLOT_LEVEL) && !API.get(SaveData.class).getLevelPerks().contains("hireStaff") && !upgradeReminderIsON) {
                LevelPerkData perkData = GameData.get().getLevelData().getPerkData("hireStaff");
                if(API.get(SaveData.class).canAffordSC(perkData.getUnlockPrice())) {
                    // All trade popups are hidden before the arrow is shown on the upgrade button.
                    TradePopupManager.hideAll();
                    MainUIIconButton upgradeButton = GameUI.get().getTradeUILayout().getUpgradeButton();
                    final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
                    highlightSystem.showArrow(UIUtils.findCell(upgradeButton), 90, 100);
                    upgradeReminderIsON = true;
                }
            }
        }
    }

    @EventHandler
    public void onDialogClose(DialogClosed event) {
        if(API.get(ASaveData.class).get().tutorialStep != 2) {
            return;
        }

        // Each time the travel dialog closes during step 2, its map pointer is made visible again,
        // undoing the hide done when it opened.
        if(event.getAClass().equals(TravelDialog.class)) {
            // restore the map pointer when the dialog closes
            TravelDialog dialog = DialogManager.get(TravelDialog.class);
            dialog.getMapPointer().setVisible(true);
        }
    }

    @EventHandler
    public void onDialogShowComplete(DialogShowComplete event) {
        if(API.get(ASaveData.class).get().tutorialStep != 2) {
            return;
        }

        int step = softTutorialManager.getState(stepName);

        if(step == TRAVEL_BUTTON_LOCKED) {
            // opening the travel dialog completes this step
            if(event.getAClass().equals(TravelDialog.class)) {
                TravelDialog dialog = DialogManager.get(TravelDialog.class);

                dialog.getMapPointer().setVisible(false);

                // Storing TRAVEL_BUTTON_UNLOCKED before complete() makes later dialog openings
                // fail the state check.
                softTutorialManager.setState(stepName, TRAVEL_BUTTON_UNLOCKED, "travel_dialog_unlocked");
                complete();

                final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
                highlightSystem.disableHighlight();
            } else if(event.getAClass().equals(UpgradeDialog.class)) {
                // Opening UpgradeDialog clears the highlight only if the reminder arrow was
                // raised; upgradeReminderIsON stays true afterwards, so the reminder is not shown
                // again.
                if(upgradeReminderIsON) {
                    final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
                    highlightSystem.disableHighlight();
                }
            }
        }
    }

    @Override
    protected void onComplete() {
        // Set the normal save variable
        API.get(ASaveData.class).get().tutorialStep = 3;
        // forceSave writes tutorialStep 3 at once, so a restart skips this step.
        API.get(ASaveData.class).forceSave();

        // Fire the tutorial step complete event
        TutorialStepCompleteEvent event = API.get(EventModule.class).obtainFreeEvent(TutorialStepCompleteEvent.class);
        event.setStep(2);
        event.setStepName(KEY);
        API.get(EventModule.class).fireEvent(event);
    }

    @Override
    public boolean canNavigate() {
        // Navigation is allowed only when isRegistered() returns false.
        return !this.isRegistered();
    }

    @Override
    public void activate() {

    }
}
