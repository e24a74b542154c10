/*
 * Walks the player to the permanent perks on global level 2. When the current level's first slot
 * is upgraded to exactly level 27 in the trade view, input is frozen briefly, trade popups are
 * hidden and an arrow points at the perks button (step 1). From then on, showing the perk dialog
 * puts an arrow on the "tipsChance" locked widget, and showing the upgrade dialog puts one on its
 * unlock button. Clicking that unlock button sets step 2, the completion step, and closes all
 * dialogs. Each arrow listener detaches itself after one click, so its highlight is cleared only
 * once.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.game.Navigation;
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

public class PermanentPerksTutorial extends AbstractTutorial {

    /**
     * True only when the first slot listed for the current level reads exactly 27 in the save data
     * and is the slot named by the event; a slot missing from the saved levels counts as 0. For
     * example, a saved level of 27 passes, but the next upgrade to 28 fails, so the tutorial
     * triggers on a single upgrade.
     */
    private boolean checkSlotLevel (String slotId) {
        SaveData saveData;
        saveData = API.get(SaveData.class);
        String stoneSlotId = GameData.get().getCurrentLevelData().getSlots().get(0);
        int stoneSlotLevel = saveData.getSlotLevels().get(stoneSlotId, 0);

        return stoneSlotLevel == 27 && slotId.equals(stoneSlotId);
    }

    /**
     * Points an arrow at the perks button and adds a one-shot listener that clears the highlight
     * on the first click and then removes itself, so later clicks behave normally.
     */
    private void showArrowOnPerksButton() {
        final MainUIIconButton permanentPerkButton = GameUI.get().getTradeUILayout().getPermanentPerkButton();

        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(permanentPerkButton), 0, 100f);

        permanentPerkButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                highlightSystem.disableHighlight();

                permanentPerkButton.removeListener(this);
            }
        });
    }

    @Override
    protected String getName() {
        return "permanent_perks_tutorial";
    }

    @Override
    protected void evaluate() {

    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded event) {

        Navigation navigation = API.get(Navigation.class);
        // Upgrades made outside the trade view are ignored.
        if (navigation.getState() != Navigation.NavigationState.TRADE)return;

        SaveData saveData = API.get(SaveData.class);
        if (saveData.get().globalLevel == 2) {
            if (checkSlotLevel(event.getSlotId())) {

                // Input is off during the 0.3 second delay and turned back on in the timer task,
                // so taps can't land before the popups close and the arrow appears; the step moves
                // to 1 only after the arrow is placed.
                GameUI.get().setStageInputEnabled(false);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        GameUI.get().setStageInputEnabled(true);
                        TradePopupManager.hideAll();
                        showArrowOnPerksButton();
                        setStep(1);
                    }
                }, 0.3f);

            }
        }
    }


    @EventHandler
    public void onDialogShowComplete(DialogShowComplete event) {
        // Dialogs shown before the slot-upgrade trigger get no arrows.
        if (getStep() == 0) return;
        if (event.getAClass() == PermanentPerkDialog.class) {
            PermanentPerkDialog perkDialog = DialogManager.get(PermanentPerkDialog.class);
            final LockedVaultPerkWidget widget = perkDialog.getLockedWidgetsMap().get("tipsChance");
            final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
            highlightSystem.showArrow(UIUtils.findCell(widget), 0, 100f);

            widget.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    highlightSystem.disableHighlight();

                    widget.removeListener(this);
                }
            });
        } else if (event.getAClass() == PermanentPerkUpgradeDialog.class) {
            PermanentPerkUpgradeDialog upgradeDialog = DialogManager.get(PermanentPerkUpgradeDialog.class);
            final CostOffsetButton unlockButton = upgradeDialog.getUnlockButton();
            final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
            highlightSystem.showArrow(UIUtils.findCell(unlockButton), 0, 100f);

            // One click on unlock clears the arrow, detaches the listener, completes the tutorial
            // and then closes every dialog.
            unlockButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    highlightSystem.disableHighlight();

                    unlockButton.removeListener(this);
                    setStep(2);
                    DialogManager.closeAll();
                }
            });

        }
    }

    /**
     * Step 2 is reached only through the unlock-button listener above.
     */
    @Override
    protected int getCompleteStep() {
        return 2;
    }
}
