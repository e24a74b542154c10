/*
 * Gates the permanent perk button on the trade screen by global level and, at global level 3,
 * guides the player into the vault with highlight arrows while a persisted state in
 * softTutorialManager moves from 0 to 3. initOnStart starts the step for levels up to 3 and
 * otherwise only marks it finished. onStart then hides the button, slot-locks it or shows it. At
 * level 3, upgrading the slot at index 0 to level 12 reveals the button and sets state 1, opening
 * PermanentPerkDialog sets 2, and clicking the unlock button of PermanentPerkUpgradeDialog sets 3.
 * Each event handler returns at once unless the global level is exactly 3.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.dialogs.PermanentPerkDialog;
import com.dralevia.zombieoutpost.ui.dialogs.PermanentPerkUpgradeDialog;
import com.dralevia.zombieoutpost.ui.perks.LockedVaultPerkWidget;

public class PermanentPerkTutorial extends ASoftTutorialStep implements INavigable {

    private static final String KEY = "p_perks_tutorial";

    /**
     * Persisted state values in progress order; the handlers test state > 0 and state <
     * FINAL_STEP, so the values must stay ascending with FINAL_STEP the largest.
     */
    private static final int LOCKED_STEP = 0;
    private static final int UNLOCKED_STEP = 1;
    private static final int DIALOG_OPENED_STEP = 2;
    private static final int FINAL_STEP = 3;

    /**
     * Compared with the index GameData returns for the upgraded slot's id.
     */
    private static final int UNLOCK_SLOT_INDEX = 0;

    public static final int UNLOCK_LEVEL = 3;

    /**
     * Minimum level of that slot that reveals the button; it is also handed to lockBySlotLevel
     * while the button is gated.
     */
    public static final int UNLOCK_SLOT_LEVEL = 12;

    public PermanentPerkTutorial() {
        super(KEY);
    }

    @Override
    public void initOnStart() {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        // Uses <= so levels up to 3 run the step; higher levels skip it and only record
        // FINAL_STEP, and only when it is not already final.
        if (globalLevel <= PermanentPerkTutorial.UNLOCK_LEVEL) {
            start();
        } else {
            if (softTutorialManager.getState(stepName) != FINAL_STEP) {
                softTutorialManager.setState(stepName, FINAL_STEP, "vault_finished");
            }
        }
    }

    @Override
    protected void onStart() {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        // Example: level 2 removes the button; level 3 with state 0 removes it and ties it to the
        // slot level; level 3 with any later state, or level 4 and above, shows it.
        if (globalLevel < UNLOCK_LEVEL) {
            lock();
        } else if (globalLevel == UNLOCK_LEVEL) { // lock on scene if state is not set to 1
            int state = softTutorialManager.getState(stepName);
            if (state == 0) {
                unlock();
            } else {
                activate();
            }
        } else if (globalLevel > UNLOCK_LEVEL) {
            activate();
        }
    }

    @Override
    public void lock() {
        MainUIIconButton permanentPerkButton = GameUI.get().getTradeUILayout().getPermanentPerkButton();
        // Takes the button out of its list, so below level 3 it does not appear at all.
        permanentPerkButton.getList().removeButton(permanentPerkButton, false);
    }

    @Override
    public void unlock() {
        MainUIIconButton permanentPerkButton = GameUI.get().getTradeUILayout().getPermanentPerkButton();
        permanentPerkButton.getList().removeButton(permanentPerkButton, false);

        permanentPerkButton.lockBySlotLevel(UNLOCK_SLOT_INDEX, UNLOCK_SLOT_LEVEL);
    }

    @Override
    public void activate() {
        MainUIIconButton permanentPerkButton = GameUI.get().getTradeUILayout().getPermanentPerkButton();
        // Reverses lock and unlock by putting the button back into its list before unlocking it.
        permanentPerkButton.getList().addButton(permanentPerkButton, false);
        permanentPerkButton.unlock();
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onSlotUpgradedEvent(SlotUpgraded event) {
        // Acts once: only at level 3 and state 0, and success moves the state to 1, so later
        // upgrades return early. Example: the slot at index 0 reaching level 12 passes, while
        // level 11 or any other slot index does nothing.
        PlayerData playerData = API.get(SaveData.class).get();
        if (playerData.globalLevel != UNLOCK_LEVEL) {
            return;
        }

        if(softTutorialManager.getState(stepName) == LOCKED_STEP) {
            SaveData saveData = API.get(SaveData.class);
            int slotIndexByName = GameData.get().getSlotIndexByName(event.getSlotId());
            // A slot with no saved level reads as 0, which never reaches the threshold.
            int slotLevel = saveData.getSlotLevels().get(event.getSlotId(), 0);

            if(slotIndexByName == UNLOCK_SLOT_INDEX && slotLevel >= UNLOCK_SLOT_LEVEL) {
                activate();
                softTutorialManager.setState(stepName, UNLOCKED_STEP, "vault_unlocked");
                TradePopupManager.hideAll();

                // postRunnable defers the arrow to the render thread before the next frame, after
                // this handler and the popup hiding have finished.
                Gdx.app.postRunnable(this::showArrowOnVaultButton);
            }
        }
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        if (API.get(SaveData.class).get().globalLevel != UNLOCK_LEVEL) return;
        int state = softTutorialManager.getState(stepName);
        // Re-shows the arrow each time the trade screen is reached while the state is 1 or 2, so
        // leaving before finishing does not lose the guidance.
        if (event.getState() == Navigation.NavigationState.TRADE && state > 0 && state < FINAL_STEP) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    showArrowOnVaultButton();
                }
            });
        }
    }

    private void showArrowOnVaultButton() {
        MainUIIconButton permanentPerkButton = GameUI.get().getTradeUILayout().getPermanentPerkButton();
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(permanentPerkButton), 0, 100);

        permanentPerkButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                highlightSystem.disableHighlight();
                // Removing itself makes the listener fire only on the first click; each call of
                // this method adds its own listener.
                permanentPerkButton.removeListener(this);
            }
        });
    }

    @EventHandler
    public void onDialogShowComplete(DialogShowComplete event) {
        if (API.get(SaveData.class).get().globalLevel != UNLOCK_LEVEL) return;
        int state = softTutorialManager.getState(stepName);
        // Writes state 2 on each opening of the perk dialog until the tutorial is final, then
        // points at the widget stored under "tipsChance" in the dialog's locked-widget map.
        if (event.getAClass() == PermanentPerkDialog.class) {
            if (state != FINAL_STEP) {
                softTutorialManager.setState(stepName, DIALOG_OPENED_STEP, "enter_vault");

                LockedVaultPerkWidget widget = DialogManager.get(PermanentPerkDialog.class).getLockedWidgetsMap().get("tipsChance");

                HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
                highlightSystem.showArrow(UIUtils.findCell(widget), 0, 100);

                widget.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);

                        highlightSystem.disableHighlight();
                        widget.removeListener(this);
                    }
                });
            }
        }
        // A separate if, not else-if. Only a click on the upgrade dialog's unlock button writes
        // FINAL_STEP, so closing that dialog without clicking leaves state 2, and the trade-screen
        // arrow returns on the next navigation.
        if (event.getAClass() == PermanentPerkUpgradeDialog.class) {
            if (state != FINAL_STEP) {
                CostOffsetButton unlockButton = DialogManager.get(PermanentPerkUpgradeDialog.class).getUnlockButton();

                HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
                highlightSystem.showArrow(UIUtils.findCell(unlockButton), 0, 100);

                unlockButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);

                        // The state is written before the highlight is cleared; from here on,
                        // every handler's state check stops any further arrow.
                        softTutorialManager.setState(stepName, FINAL_STEP, "vault_finished");

                        highlightSystem.disableHighlight();
                        unlockButton.removeListener(this);
                    }
                });
            }
        }
    }

    @Override
    public boolean canNavigate() {
        return !isRegistered();
    }
}
