/*
 * On global level 0 only, guides two perk purchases: "addSurvivor1" moves the step from 0 to 1,
 * then "hireStaff" moves it to 2, the completion step. When currency changes, no dialog is open
 * and the perk for the current step is affordable, input is frozen for 0.7 s and an arrow is then
 * pointed at the upgrade button. When the upgrade dialog finishes showing, the arrow moves to that
 * perk's cost button and the close button is hidden until the player buys it. Unlock events
 * advance the step, and a slot unlock reports tutorial step 0.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.events.list.TutorialStepCompleteEvent;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.LevelPerkUnlockedEvent;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.dialogs.UpgradeDialog;
import com.dralevia.zombieoutpost.ui.widgets.upgrade.CostPerkUnlockWidget;

public class TradeUpgradeTutorial extends AbstractTutorial {

    /**
     * Set to true inside the delayed task once the upgrade-button arrow is shown, and reset when
     * the upgrade dialog finishes showing; while true, currency updates do nothing.
     */
    private boolean arrowONUpgradeButtonScheduled = false;

    @Override
    protected String getName() {
        return "trade-upgrade-tutorial";
    }

    /**
     * Intentionally empty; all progress comes from the event handlers.
     */
    @Override
    protected void evaluate() {

    }

    @Override
    public int getCompleteStep() {
        return 2;
    }

    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated updated) {
        if (!isFirstTradeLevel()) return;

        if (DialogManager.isAnyOpen()) return;
        if (arrowONUpgradeButtonScheduled) return;


        final int step = getStep();

        // The set is read inside the delayed task, so it reflects perks that are unlocked by the
        // time the task runs.
        final ObjectSet levelPerks = API.get(SaveData.class).getLevelPerks();

        if (step == 0) {
            if (canAffordFirstUpgrade()) {
                GameUI.get().setStageInputEnabled(false);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        // If the perk was bought during the delay, no arrow is shown, but input is
                        // still re-enabled below.
                        if (!levelPerks.contains("addSurvivor1")) {
                            showArrowOnUpgradeButton();
                            arrowONUpgradeButtonScheduled = true;
                        }
                        GameUI.get().setStageInputEnabled(true);
                    }
                }, 0.7f);
            }
        }

        // The step was read once above, so only one of these two blocks can match on a given
        // update.
        if (step == 1) {
            if (canAffordSecondUpgrade()) {
                GameUI.get().setStageInputEnabled(false);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        if (!levelPerks.contains("hireStaff")) {
                            showArrowOnUpgradeButton();
                            arrowONUpgradeButtonScheduled = true;
                        }
                        GameUI.get().setStageInputEnabled(true);
                    }
                }, 0.7f);
            }
        }
    }

    @EventHandler
    public void onDialogShowComplete(DialogShowComplete complete) {
        if (isFirstTradeLevel()) {
            if (complete.getAClass().equals(UpgradeDialog.class)) {
                // Resetting the flag lets the next currency update schedule the upgrade-button
                // arrow again.
                arrowONUpgradeButtonScheduled = false;

                if (getStep() == 0) {
                    if (canAffordFirstUpgrade()) {
                        showArrowOnPerkCostButton("addSurvivor1");
                    }
                } else if (getStep() == 1) {
                    if (canAffordSecondUpgrade()) {
                        showArrowOnPerkCostButton("hireStaff");
                    }
                }
            }
        }
    }

    @EventHandler
    public void onLevelPerkUnlockedEvent(LevelPerkUnlockedEvent event) {
        if (isFirstTradeLevel()) {
            if (event.getPerkName().equals("addSurvivor1")) {
                setStep(1);
                // Reports tutorial step 1 under the name "perk_upgrade"; unlocking "hireStaff"
                // sets the completion step without reporting an event.
                TutorialStepCompleteEvent.fire(1, "perk_upgrade");
            } else if (event.getPerkName().equals("hireStaff")) {
                setStep(2);
            }
        }
    }
    @EventHandler
    public void onSlotUnlocked(SlotUnlocked unlocked) {
        if (isFirstTradeLevel()) {
            // Fires on every slot unlock while on global level 0, whatever the current step.
            TutorialStepCompleteEvent.fire(0, "first_slot_unlock");
        }
    }


    private void showArrowOnUpgradeButton() {
        // Closes any open dialog and hides trade popups first, so the upgrade button is visible
        // when the arrow appears.
        if (DialogManager.isAnyOpen()) {
            DialogManager.closeAll();
        }

        TradePopupManager.hideAll();

        final MainUIIconButton upgradeButton = GameUI.get().getTradeUILayout().getUpgradeButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(upgradeButton), 180, 100);

        upgradeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                highlightSystem.disableHighlight();

                upgradeButton.removeListener(this);
            }
        });
    }

    private void showArrowOnPerkCostButton(String perkName) {
        final UpgradeDialog dialog = DialogManager.get(UpgradeDialog.class);
        // The cost widget is looked up by perk name; if none exists, no arrow is shown and the
        // close button stays visible.
        final CostPerkUnlockWidget widget = dialog.getCostWidgetMap().get(perkName);

        if (widget != null) {
            final JuicyCostButton costButton = widget.getCostButton();
            final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

            highlightSystem.showArrow(UIUtils.findCell(costButton), 90, 100);
            // The close button is hidden so the player has to use the highlighted cost button;
            // clicking it hides the dialog and restores the close button.
            dialog.hideCloseButton();

            costButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    highlightSystem.disableHighlight();
                    costButton.removeListener(this);

                    dialog.hide();
                    dialog.showCloseButton();
                }
            });
        }
    }

    private boolean canAffordFirstUpgrade() {
        API.get(SaveData.class).getContext().getSc();

        // The price comes from the current level data's entry for the perk, and canAffordSC checks
        // it against the saved balance.
        final LevelPerkData perkData = GameData.get().getLevelData().getPerkData("addSurvivor1");

        return API.get(SaveData.class).canAffordSC(perkData.getUnlockPrice());
    }

    private boolean canAffordSecondUpgrade() {
        API.get(SaveData.class).getContext().getSc();

        final LevelPerkData perkData = GameData.get().getLevelData().getPerkData("hireStaff");

        return API.get(SaveData.class).canAffordSC(perkData.getUnlockPrice());
    }

    private boolean isFirstTradeLevel() {
        final SaveData saveData = API.get(SaveData.class);
        final int globalLevel = saveData.get().globalLevel;

        // Global level 0 is treated as the first trade level; every handler except evaluate
        // depends on this check.
        return globalLevel == 0;
    }


}
