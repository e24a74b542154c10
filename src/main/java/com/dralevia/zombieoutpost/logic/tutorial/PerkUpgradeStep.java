/*
 * Drives the perk tutorial step. It reveals the upgrade button once the player can pay a fixed
 * soft-currency cost, points an arrow at that button, then at the first perk's unlock button
 * inside the upgrade dialog, and finishes when a perk is unlocked. The stored state moves from
 * UPGRADE_BUTTON_LOCKED to UPGRADE_BUTTON_UNLOCKED to PERK_UNLOCKED, and each handler acts only in
 * one of those states. checkButton runs at start and on every currency update; the
 * waitingForButtonClick flag and open dialogs keep it from acting twice. Completing saves
 * tutorialStep 2 and fires a completion event for step index 1.
 */
package com.dralevia.zombieoutpost.logic.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.events.list.TutorialStepCompleteEvent;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.LevelPerkUnlockedEvent;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.dialogs.UpgradeDialog;
import com.dralevia.zombieoutpost.ui.main.layouts.TradeUILayout;
import com.dralevia.zombieoutpost.ui.widgets.upgrade.CostPerkUnlockWidget;

public class PerkUpgradeStep extends ASoftTutorialStep implements INavigable {

    public static final String KEY = "perk_upgrade";

    /**
     * Stored state values: the button starts locked, becomes unlocked once the cost is affordable,
     * and PERK_UNLOCKED marks the finished step.
     */
    private static final int UPGRADE_BUTTON_LOCKED = 0;
    private static final int UPGRADE_BUTTON_UNLOCKED = 1;
    private static final int PERK_UNLOCKED = 3;

    /**
     * With a limit of 0, initOnStart starts this step only while the player's globalLevel is 0 or
     * below.
     */
    public static final int UNLOCK_LEVEL = 0;

    /**
     * Reused cost object: checkButton tests whether 12 SC is affordable with it, and
     * giveCoinsIfStillCanAfford later overwrites its count with the first perk's unlock price.
     */
    private Cost tmpCost = Cost.make(Currency.SC, 12);

    /**
     * True from the moment the arrow is shown on the upgrade button until that button is clicked;
     * while true, checkButton returns at once.
     */
    private boolean waitingForButtonClick = false;

    public PerkUpgradeStep() {
        super(KEY);
    }

    @Override
    public void initOnStart() {
        PlayerData playerData = API.get(SaveData.class).get();
        // Unlike the other steps, this one is gated on the player's global level rather than on
        // the saved tutorialStep.
        if (playerData.globalLevel <= UNLOCK_LEVEL) {
            start();
        }

    }

    @Override
    protected void onStart() {
        int state = softTutorialManager.getState(stepName);
        // A player already past the locked state gets the button back; otherwise it is taken out
        // of its list, and checkButton below may add it again straight away if 12 SC is already
        // affordable.
        if (state == UPGRADE_BUTTON_LOCKED) {
            lock();
        }else {
            unlock();
        }
        checkButton();
    }

    @Override
    public void lock() {
        MainUIIconButton upgradeButton = GameUI.get().getTradeUILayout().getUpgradeButton();
        upgradeButton.getList().removeButton(upgradeButton, false);
    }

    @Override
    public void unlock() {
        MainUIIconButton upgradeButton = GameUI.get().getTradeUILayout().getUpgradeButton();
        upgradeButton.getList().addButton(upgradeButton, true);
    }

    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated event) {
        // Every currency change re-runs the affordability check, so the button appears as soon as
        // the balance reaches the cost.
        checkButton();
    }

    private void checkButton() {
        if(DialogManager.isAnyOpen()) {
            // do nothing, dialog covers this
            return;
        }

        if(waitingForButtonClick) {
            // do nothing we already waiting for click
            return;
        }

        int state = softTutorialManager.getState(stepName);
        if(state != UPGRADE_BUTTON_LOCKED) {
            return; // we are past this tutorial step or undetermined
        }

        // Once 12 SC is affordable, the state moves to UPGRADE_BUTTON_UNLOCKED first, so every
        // later call returns at the state check above.
        if(API.get(SaveData.class).canAfford(tmpCost)) {
            softTutorialManager.setState(stepName, UPGRADE_BUTTON_UNLOCKED, "perk-unlock-button-unlocked");

            // top up soft currency to at least 13
            BigNumber sc = API.get(SaveData.class).getContext().getSc();

            BigNumber minimumSc = BigNumber.pool(13);

            TradeUILayout tradeUILayout = GameUI.get().getTradeUILayout();

            // Example: with 5 SC the balance is set to 13; with 20 SC it is left unchanged.
            if(sc.compareTo(minimumSc) < 0) {
                API.get(SaveData.class).setSC(minimumSc);
            }
            // minimumSc comes from BigNumber.pool and is handed back with free() after the
            // comparison and any setSC call.
            minimumSc.free();

            final MainUIIconButton upgradeBtn = tradeUILayout.getUpgradeButton();

            final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

            final MainUIIconButton upgradeButton = tradeUILayout.getUpgradeButton();
            // The button is added back at its own weight; the callback shows the arrow on it and
            // sets waitingForButtonClick only after the add has finished.
            upgradeButton.getList().addButton(upgradeButton, upgradeButton.getWeight(), true, () -> {
                highlightSystem.showArrow(UIUtils.findCell(upgradeBtn), 90, 100);
                waitingForButtonClick = true;
            });

            // remove the arrow once the upgrade button is clicked
            upgradeBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    highlightSystem.disableHighlight();
                    upgradeBtn.removeListener(this);

                    waitingForButtonClick = false;
                }
            });
        }

    }

    @EventHandler
    public void onDialogShowComplete(DialogShowComplete event) {
        int step = softTutorialManager.getState(stepName);

        // Opening UpgradeDialog gets the guided treatment only while the button is unlocked and
        // the perk is not yet bought.
        if(step == UPGRADE_BUTTON_UNLOCKED) {
            if (event.getAClass().equals(UpgradeDialog.class)) {
                // Coins are topped up before the arrow is placed, so the balance covers the price
                // of the perk the arrow points at.
                giveCoinsIfStillCanAfford();

                UpgradeDialog upgradeDialog = DialogManager.get(UpgradeDialog.class);

                // The first perk of the current level is the guided one; its name is the key into
                // the dialog's cost widget map.
                LevelPerkData levelPerkData = API.get(GameData.class).getCurrentLevelData().getPerkList().first();

                CostPerkUnlockWidget costWidget = upgradeDialog.getCostWidgetMap().get(levelPerkData.getName());

                CostOffsetButton costButton = costWidget.getCostButton();

                final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
                // arrow to point at the perk unlock button
                highlightSystem.showArrow(UIUtils.findCell(costButton), 90, 100);
                // Hiding the close button keeps the dialog open until a perk is unlocked;
                // onLevelPerkUnlockedEvent shows it again.
                upgradeDialog.hideCloseButton();
            }
        }
    }

    private void giveCoinsIfStillCanAfford() {
        LevelPerkData perkData = API.get(GameData.class).getCurrentLevelData().getPerkList().first();
        // tmpCost is built here only if it is null; otherwise the existing object's count is
        // overwritten with the perk's price.
        if(tmpCost == null) {
            tmpCost = Cost.make(Currency.SC, perkData.getUnlockPrice());
        }else {
            tmpCost.setCount(perkData.getUnlockPrice());
        }
        if(!API.get(SaveData.class).canAfford(tmpCost)) {
            // give enough SC to unlock the first perk
            API.get(SaveData.class).setSC(tmpCost.getCount());
            CurrencyUpdated.fire(Currency.SC, tmpCost.getCount());
        }
    }

    @EventHandler
    public void onLevelPerkUnlockedEvent(LevelPerkUnlockedEvent event) {
        // Perk unlocks while the saved tutorialStep is anything other than 1 are ignored.
        if(API.get(ASaveData.class).get().tutorialStep != 1) {
            return;
        }

        int state = softTutorialManager.getState(stepName);
        if(state == UPGRADE_BUTTON_UNLOCKED) {
            // we unlocked perk all is done lets finish the tutorial!
            UpgradeDialog upgradeDialog = DialogManager.get(UpgradeDialog.class);
            upgradeDialog.showCloseButton();
            MiscUtils.boinkIn(upgradeDialog.getCloseButton());
            // Storing PERK_UNLOCKED before complete() makes any later perk unlock fail the state
            // check.
            softTutorialManager.setState(stepName, PERK_UNLOCKED, "perk-unlocked");
            // complete
            complete();

            final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
            // Clears the arrow that pointed at the perk's cost button.
            highlightSystem.disableHighlight();
        }
    }

    @Override
    protected void onComplete() {
        // Set the normal save variable
        API.get(ASaveData.class).get().tutorialStep = 2;
        // forceSave writes tutorialStep 2 at once, so a restart does not repeat this step.
        API.get(ASaveData.class).forceSave();

        // Fire the tutorial step complete event
        TutorialStepCompleteEvent event = API.get(EventModule.class).obtainFreeEvent(TutorialStepCompleteEvent.class);
        event.setStep(1);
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
