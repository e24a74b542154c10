package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.TutorialStepCompleteEvent;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.ABoostButton;

/**
 * Teaches the player to use the Boost button in trade.
 *
 * Flow:
 *  step 0: wait until the first trade slot of the current level reaches level 15 ({@link SlotUpgraded}).
 *          If the player is already past the first trade level, the tutorial is completed immediately.
 *          Once ready, show an arrow on the Boost button.
 *  step 1: the Boost button was clicked; the tutorial is complete.
 */
public class TradeBoostTutorial extends AbstractTutorial {

    /**
     * Prevents a second timer and listener while an arrow is pending. It is cleared only by the
     * boost click.
     */
    private boolean waitingForBoostClick;

    @Override
    protected void evaluate() {
        // Once globalLevel is above 0, the tutorial completes whatever the current step.
        if (isPastFirstTradeLevel()) {
            complete();
            return;
        }
        if (getStep() == 0 && isFirstTradeSlotAtOrAboveBoostLevel()) {
            scheduleBoostButtonArrow();
        }
    }

    /**
     * Waits half a second then enables stage input and shows the arrow on the boost button.
     * No-op if the arrow is already waiting for a click.
     */
    private void scheduleBoostButtonArrow() {
        if (waitingForBoostClick) return;

        GameUI.get().setStageInputEnabled(false);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                GameUI.get().setStageInputEnabled(true);
                showArrowOnBoostButton();
            }
        }, 0.5f);
    }

    /**
     * Highlights the trade-UI boost button and arms a one-shot listener that
     * advances to the next tutorial step on click.
     */
    private void showArrowOnBoostButton() {
        // Fired before the arrow appears, each time the arrow is shown.
        TutorialStepCompleteEvent.fire(2, "show_boost_button");
        waitingForBoostClick = true;
        TradePopupManager.hideAll();
        ABoostButton.MainBoostButton boostBtn = GameUI.get().getTradeUILayout().getBottomPanel().getBoostButton();
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(boostBtn), 90, 100f);
        // The button is free only while the arrow is up; the click reverts this.
        boostBtn.setFree(true);
        boostBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                boostBtn.removeListener(this);
                boostBtn.setFree(false);
                waitingForBoostClick = false;
                setStep(1);
            }
        });
    }

    private boolean isPastFirstTradeLevel() {
        return API.get(SaveData.class).get().globalLevel > 0;
    }

    /**
     * Returns true if the first trade slot of the current level
     * is at level 15 or above.
     */
    private boolean isFirstTradeSlotAtOrAboveBoostLevel() {
        String slotId = GameData.get().getCurrentLevelData().getSlots().first();
        // A slot with no saved level counts as level 0, so it fails the level 15 check.
        int slotLevel = API.get(SaveData.class).getSlotLevels().get(slotId, 0);
        return slotLevel >= 15;

    }

    /**
     * Fires whenever any trade slot is upgraded. While in trade navigation, shows the
     * boost arrow once the first trade slot of the current level reaches level 15.
     *
     * @param event the slot-upgrade notification carrying the affected slot id
     */
    @EventHandler
    public void onSlotUpgraded(SlotUpgraded event) {
        // Upgrades outside trade navigation, or after step 0, are ignored.
        if (API.get(Navigation.class).getState() != Navigation.NavigationState.TRADE) return;
        if (getStep() > 0) return;

        if (isPastFirstTradeLevel()) {
            complete();
            return;
        }

        String firstSlotId = GameData.get().getCurrentLevelData().getSlots().first();

        // The event refers to a different slot — ignore it.
        if (!firstSlotId.equals(event.getSlotId())) return;

        // Check whether upgrading has brought the slot to level 15 or above.
        int slotLevel = API.get(SaveData.class).getSlotLevels().get(firstSlotId, 0);
        if (slotLevel >= 15) {
            scheduleBoostButtonArrow();
        }
    }

    @Override
    protected String getName() {
        return "trade-boost-tutorial";
    }

    @Override
    protected int getCompleteStep() {
        return 1;
    }
}
