/*
 * Gates the trade layout's gears button and the shop's "chests" section by global level, then
 * walks the player from their first chest to equipping gear. onStart applies the gating: below
 * ACTIVATION_LEVEL both stay closed, above it both open, and at that level the saved state
 * decides. Event handlers then move the saved state forward one step at a time. Closing the
 * chest-open screen with gear owned goes from 0 to 1 and arrows the gears button. Opening the gear
 * page goes from 1 to 2 and arrows the first gear container. The gear info dialog showing goes
 * from 2 to 3 and arrows equip. Closing that dialog goes from 3 to 4. While the tutorial
 * constraints are on, camera controls are switched off.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.gears.OwnedGearInfoDialog;
import com.dralevia.zombieoutpost.ui.pages.BaseShopPage;
import com.dralevia.zombieoutpost.ui.pages.ChestOpenScreen;
import com.dralevia.zombieoutpost.ui.pages.PeacefulGearPage;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear.PeacefulGearContainer;

public class ChestCharactersTutorial extends ASoftTutorialStep implements INavigable {
    public static int ACTIVATION_LEVEL = 2;

    public ChestCharactersTutorial() {
        super("chest_chars");
    }

    @Override
    protected void onStart() {
        BottomPanelButton gearsButton = GameUI.get().getTradeUILayout().getBottomPanel().getGearsButton();
        // For example, at level 1 the chests section is hidden and the gears button is locked,
        // whatever the saved state is.
        if(((PlayerData) API.get(SaveData.class).get()).globalLevel < ACTIVATION_LEVEL) {
            PageManager.get(BaseShopPage.class).hideSection("chests");
            gearsButton.lockByGlobalLevel(2);
        }
        else if(((PlayerData) API.get(SaveData.class).get()).globalLevel == ACTIVATION_LEVEL) {
            // A state of 0 or below means the first chest has not yet been closed with gear, so
            // both stay closed.
            if(softTutorialManager.getState(this.stepName) <= 0) {
                gearsButton.lockByGlobalLevel(2);
                PageManager.get(BaseShopPage.class).hideSection("chests");
            }
            else {
                gearsButton.unlock();
                PageManager.get(BaseShopPage.class).showSection("chests");
            }
            // Owning at least one peaceful gear group unlocks the gears button even in state 0,
            // although the chests section stays hidden in that case.
            if(API.get(SaveData.class).get().getPeacefulGearSaveData().getItemGroups().size > 0) {
                gearsButton.unlock();
            }
        }

        else {
            // Above the activation level both are opened, whatever the saved state is.
            gearsButton.unlock();
            PageManager.get(BaseShopPage.class).showSection("chests");
        }
    }

    private ClickListener listener;

    @Override
    public boolean canNavigate() {
        return !isRegistered();
    }

    @EventHandler
    public void onPageOpenedEvent(PageOpenedEvent event) {
        if(event.getAClass() == PeacefulGearPage.class) {
            // State 1 is set when the first chest closes, so this is the visit made from the
            // gears-button arrow.
            if(softTutorialManager.getState(this.stepName) == 1) {
                tutorialManager.hideArrow();

                Array<Table> widgets = PageManager.get(PeacefulGearPage.class).getLists().getCurrentShownWidgetsContainer().getWidgets();
                if(widgets.notEmpty()) {
                    // Only a PeacefulGearContainer in the first slot gets constraints and an
                    // arrow. In every branch the state still moves to 2, so the equip-dialog step
                    // can follow.
                    if(widgets.first() instanceof PeacefulGearContainer) {
                        PeacefulGearContainer container = (PeacefulGearContainer) widgets.first();

                        tutorialManager.getTutorialConstraints().setTransparency(0.3f);
                        tutorialManager.enableConstraints(container, 150, true);
                        API.get(World.class).getCameraController().setControls(false);
                        tutorialManager.showArrow(container, 270, 50);

                        softTutorialManager.setState(this.stepName, 2, "enter_gear_page");
                    }
                    else {
                        tutorialManager.disableConstraints();
                    tutorialManager.getTutorialConstraints().setTransparency(1f);
                        softTutorialManager.setState(this.stepName, 2, "enter_gear_page");
                    }
                }
                else {
                    tutorialManager.disableConstraints();
                    tutorialManager.getTutorialConstraints().setTransparency(1f);
                    softTutorialManager.setState(this.stepName, 2, "enter_gear_page");
                }
            }
            else if(softTutorialManager.getState(stepName) == 5) {
                tutorialManager.disableConstraints();
                tutorialManager.hideArrow();
                tutorialManager.getTutorialConstraints().setTransparency(1f);
                softTutorialManager.setState(this.stepName, 6, "enter_gear_page_second");
            }
        }
    }

    @EventHandler
    public void onCustomScreenClosedEvent(CustomScreenClosedEvent event) {
        if(event.getAClass() == ChestOpenScreen.class) {
            // This needs at least one peaceful gear group in save data; a close with no gear owned
            // changes nothing.
            if(API.get(SaveData.class).get().getPeacefulGearSaveData().getItemGroups().size > 0) {


                // Only the first qualifying close, in state 0, advances the state; later closes
                // leave it as it is.
                if(softTutorialManager.getState(this.stepName) == 0) {

                    softTutorialManager.setState(this.stepName, 1, "close_first_chest");
                    PageManager.get(BaseShopPage.class).showSection("chests");

                    MainUIIconButton btn = GameUI.get().getTradeUILayout().getBottomPanel().getGearsButton();
                    // The button is unlocked before constraints and the arrow are attached, so the
                    // button the arrow points at is not left locked.
                    btn.unlock();
                    tutorialManager.getTutorialConstraints().setTransparency(0.3f);
                    tutorialManager.enableConstraints(btn, 150);
                    API.get(World.class).getCameraController().setControls(false);
                    tutorialManager.showArrow(btn, 90, 200);
                }
                else {
                    softTutorialManager.getState(this.stepName);
                }
            }
        }
    }

    @EventHandler
    public void onDialogShowComplete(DialogShowComplete event) {
        // This reacts only in state 2, which is written by onPageOpenedEvent.
        if(softTutorialManager.getState(this.stepName) == 2 && event.getAClass() == OwnedGearInfoDialog.class) {
            TextOffsetButton equipButton = DialogManager.get(OwnedGearInfoDialog.class).getEquipButton();
            tutorialManager.getTutorialConstraints().setTransparency(0f);
            tutorialManager.enableConstraints(equipButton, 70);
            API.get(World.class).getCameraController().setControls(false);

            tutorialManager.showArrow(equipButton, 90, 50);
            softTutorialManager.setState(this.stepName, 3, "select_gear");
        }
    }

    @EventHandler
    public void onDialogClosed(DialogClosed event) {
        // Any close of the gear info dialog in state 3 ends the sequence at state 4, whether or
        // not equip was pressed. It also turns camera controls back on.
        if(softTutorialManager.getState(this.stepName) == 3 && event.getAClass() == OwnedGearInfoDialog.class) {
            tutorialManager.disableConstraints();
            tutorialManager.hideArrow();
            tutorialManager.getTutorialConstraints().setTransparency(1f);
            API.get(World.class).getCameraController().setControls(true);
            softTutorialManager.setState(this.stepName, 4, "equip_gear");
        }
    }


    @Override
    public void activate() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void lock() {

    }
}
