/*
 * Runs the opening tutorial step, which keeps the trade UI hidden until the first customer pays.
 * initOnStart acts only when the saved tutorialStep is 0 and this step's soft tutorial state is
 * still locked; it then hides the main layout and both panels and starts the step. onStart fixes
 * the camera, pauses the world and plays the intro cutscene, and the cutscene's callback gives
 * camera control back. One event handler restores notifications once a customer has ordered. The
 * other shows the UI after payment, records the unlocked state and completes the step, which saves
 * tutorialStep 1 and fires a completion event.
 */
package com.dralevia.zombieoutpost.logic.tutorial;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.TutorialStepCompleteEvent;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.events.CustomerFinishedOrderingEvent;
import com.dralevia.zombieoutpost.events.CustomerPaidEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.cutScenes.CutsceneScreen;
import com.dralevia.zombieoutpost.ui.cutScenes.CutscenesFactory;
import com.dralevia.zombieoutpost.ui.main.layouts.TradeUILayout;

public class FirstSlotUnlockStep extends ASoftTutorialStep implements INavigable {

    public static final String KEY = "first_slot_unlock";

    /**
     * Soft tutorial state values for this step: SLOT_LOCKED is the value every handler checks
     * before acting, and SLOT_UNLOCKED is stored once a customer pays.
     */
    private static final int SLOT_LOCKED = 0;
    private static final int SLOT_UNLOCKED = 1;

    public FirstSlotUnlockStep() {
        super(KEY);
    }

    @Override
    public void initOnStart() {
        // The saved tutorialStep counter gates each entry point here; any value other than 0 means
        // this step is already past, so the UI is not hidden.
        if(API.get(ASaveData.class).get().tutorialStep != 0) {
            return;
        }

        int state = softTutorialManager.getState(stepName);
        if(state == SLOT_LOCKED) {
            // lock() hides the trade UI before start() is called, so the screen is already bare
            // when the intro begins.
            lock();
            start();
        }
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onStart() {
        // While the intro plays, the camera sits at position 14, the world is paused and camera
        // controls are off; the cutscene callback undoes all three.
        API.get(World.class).getCameraController().setPosition(14);
        API.get(World.class).setPaused(true);
        API.get(World.class).getCameraController().setControls(false);

        API.get(GameLogic.class).hideAllNotifications();

        CutsceneScreen introScreen = CutscenesFactory.getCutSceneScreen("intro");
        // If no "intro" cutscene screen is returned, the callback never runs, so the world stays
        // paused and camera controls stay off.
        if (introScreen != null) {
            introScreen.show(new Runnable() {
                @Override
                public void run() {
                    // Runs when the intro finishes: the camera moves, then the world resumes and
                    // the player regains camera control.
                    API.get(World.class).getCameraController().moveTo(12, 3);
                    API.get(World.class).setPaused(false);
                    API.get(World.class).getCameraController().setControls(true);
                }
            });
        }
    }

    @Override
    public void lock() {
        TradeUILayout tradeUILayout = GameUI.get().getTradeUILayout();
        tradeUILayout.hideMainLayout();
        tradeUILayout.hideTopPanel();
        tradeUILayout.hideBottomPanel();
    }

    @Override
    public void unlock() {
        TradeUILayout tradeUILayout = GameUI.get().getTradeUILayout();
        tradeUILayout.showMainLayout();
        tradeUILayout.showTopPanel();
        tradeUILayout.showBottomPanel();
    }

    @EventHandler
    public void onCustomerFinishedOrderingEvent(CustomerFinishedOrderingEvent event) {
        if(API.get(ASaveData.class).get().tutorialStep != 0) {
            return;
        }
        int state = softTutorialManager.getState(stepName);
        if(state == SLOT_LOCKED) {
            // Notifications hidden in onStart come back once the first customer has ordered, while
            // the trade UI stays hidden until that customer pays.
            API.get(GameLogic.class).showAllNotifications();
        }
    }

    @EventHandler
    public void onCustomerPaidEvent(CustomerPaidEvent event) {
        if(API.get(ASaveData.class).get().tutorialStep != 0) {
            return;
        }
        int state = softTutorialManager.getState(stepName);
        if(state == SLOT_LOCKED) {
            // The UI is shown and SLOT_UNLOCKED is stored before complete(), so any later
            // CustomerPaidEvent fails the state check and does nothing.
            unlock();
            softTutorialManager.setState(stepName, SLOT_UNLOCKED, "first_slot_unlocked");
            complete();
        }
    }

    @Override
    protected void onComplete() {
        // Set the normal save variable
        API.get(ASaveData.class).get().tutorialStep = 1;
        // forceSave persists tutorialStep 1 at once, so after a restart initOnStart sees a
        // non-zero value and skips this step.
        API.get(ASaveData.class).forceSave();

        // Fire the tutorial step complete event
        TutorialStepCompleteEvent event = API.get(EventModule.class).obtainFreeEvent(TutorialStepCompleteEvent.class);
        // The event reports step index 0, one below the tutorialStep value just saved.
        event.setStep(0);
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
