/*
 * Reveals the boost button once a slot reaches level 19 while the saved tutorialStep is 3.
 * initOnStart starts the step and empties the boost button's slot in the bottom panel; onStart and
 * each SlotUpgraded event pass a slot level to checkSlotLevel. When the level is high enough, the
 * step records its unlocked state, hides the upgrade popup, restores and enables the button and
 * marks it free. After the bottom panel's appear animation it shows an arrow and completes.
 * Completing saves tutorialStep 4 and fires a completion event for step index 3.
 */
package com.dralevia.zombieoutpost.logic.tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.TutorialStepCompleteEvent;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.ABoostButton;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.TradeBottomPanel;
import com.dralevia.zombieoutpost.ui.widgets.popup.UpgradeTradePopup;

public class ShowBoostStep extends ASoftTutorialStep implements INavigable {

    public static final String KEY = "show_boost_button";

    private static final int BOOST_BUTTON_LOCKED = 0;
    private static final int BOOST_BUTTON_UNLOCKED = 1;

    /**
     * Level threshold: a slot at 18 does nothing, and reaching 19 or more reveals the button.
     */
    private static int SLOT_LEVEL = 19;

    public ShowBoostStep() {
        super(KEY);
    }

    @Override
    public void initOnStart() {
        // Acts for any saved tutorialStep up to 3, so the boost button is also hidden during the
        // earlier steps, not only during step 3.
        if(API.get(ASaveData.class).get().tutorialStep > 3) {
            return;
        }

        int state = softTutorialManager.getState(stepName);
        if(state == BOOST_BUTTON_LOCKED) {
            start();
            lock();
        }
    }

    @Override
    protected void onStart() {
        // Slot levels are checked here only at saved step 3; earlier steps skip the check.
        if(API.get(ASaveData.class).get().tutorialStep != 3) {
            return;
        }

        String slotId = GameData.get().getCurrentLevelData().getSlots().first();
        // A slot with no stored level counts as 0, which is below the threshold.
        int slotLevel = API.get(SaveData.class).getSlotLevels().get(slotId, 0);
        checkSlotLevel(slotLevel);
    }

    @Override
    public void lock() {
        GameUI.get().getTradeUILayout().getBottomPanel().setBoostButtonSlotEmpty(true);
    }

    @Override
    public void unlock() {
        GameUI.get().getTradeUILayout().getBottomPanel().setBoostButtonSlotEmpty(false);
    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded event) {
        if(API.get(ASaveData.class).get().tutorialStep != 3) {
            return;
        }

        String slotId = event.getSlotId();
        // Uses the upgraded slot's own level, so any slot reaching 19 triggers the reveal, not
        // only the first slot that onStart checks.
        int slotLevel = API.get(SaveData.class).getSlotLevels().get(slotId, 0);
        checkSlotLevel(slotLevel);
    }

    private void checkSlotLevel(int slotLevel) {

        final ABoostButton.MainBoostButton boostBtn = GameUI.get().getTradeUILayout().getBottomPanel().getBoostButton();

        if(slotLevel >= SLOT_LEVEL) {
            // slot reached the required level, reveal the boost button
            softTutorialManager.setState(stepName, BOOST_BUTTON_UNLOCKED, "boost_button_unlocked");

            // An open UpgradeTradePopup is force-hidden before the button is shown.
            if(TradePopupManager.get(UpgradeTradePopup.class).isShown()) {
                TradePopupManager.get(UpgradeTradePopup.class).forceHide();
            }

            unlock();

            boostBtn.enableByTutorial();

            final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

            final TradeBottomPanel bottomPanel = GameUI.get().getTradeUILayout().getBottomPanel();

            boostBtn.setFree(true);

            // Self-removing listener: the first click on the boost button clears the arrow and
            // detaches the listener.
            final ClickListener listener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    highlightSystem.disableHighlight();
                    boostBtn.removeListener(this);
                }
            };

            // Waits for the panel's appear animation, then posts the work to the next frame; only
            // then is the arrow shown, the listener attached and the step completed.
            bottomPanel.animateAppear(() -> {
                Gdx.app.postRunnable(() -> {
                    highlightSystem.showArrow(UIUtils.findCell(boostBtn), 90, 100);
                    boostBtn.addListener(listener);

                    complete();
                });
            });
        }

    }

    @Override
    protected void onComplete() {
        // Set the normal save variable
        API.get(ASaveData.class).get().tutorialStep = 4;
        // forceSave writes tutorialStep 4 at once, so a restart skips this step.
        API.get(ASaveData.class).forceSave();

        // Fire the tutorial step complete event
        TutorialStepCompleteEvent event = API.get(EventModule.class).obtainFreeEvent(TutorialStepCompleteEvent.class);
        // Reports step index 3, while the save now holds 4.
        event.setStep(3);
        event.setStepName(KEY);
        API.get(EventModule.class).fireEvent(event);
    }

    @Override
    public boolean canNavigate() {
        return !this.isRegistered();
    }

    @Override
    public void activate() {

    }
}
