/*
 * Leads the player, on global level 0 only, from upgrading the level's first slot to travelling
 * onward, over steps 0–3 with 3 as completion. Slot upgrades made during TRADE navigation advance
 * the step: reaching level 19 (SLOT_LEVEL − 5) sets step 1, and reaching 24 sets step 2, and each
 * advance points an arrow at the travel button. Opening the trade roadmap page with the slot at 24
 * or higher points at its complete button. Any LevelEvent sets step 3 outright, and evaluate
 * re-shows the travel arrow that fits the current step.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.aq.LevelEvent;
import com.dralevia.engine.events.list.TutorialStepCompleteEvent;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.TravelButton;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.TradeRoadmapPage;

public class TradeTravelTutorial extends AbstractTutorial {

    /**
     * The only global level on which any part of this tutorial acts.
     */
    public final static int GLOBAL_LEVEL = 0;

    /**
     * Target level for the first slot; the earlier travel hint fires five levels below it, at 19.
     */
    public final static int SLOT_LEVEL = 24;

    public TradeTravelTutorial() {
    }

    @Override
    protected String getName() {
        return "trade_travel_tutorial";
    }

    @Override
    protected int getCompleteStep() {
        return 3;
    }

    /**
     * Re-derives the arrow from saved progress rather than from events, so a matching state shows
     * the travel arrow again without a new upgrade.
     */
    @Override
    protected void evaluate() {
        final SaveData saveData = API.get(SaveData.class);
        final int globalLevel = saveData.get().globalLevel;
        if (globalLevel != GLOBAL_LEVEL) return;

        if (getStep() == 0) {
            if (checkSlotLevel(SLOT_LEVEL - 5)) {
                showArrowOnTravelButton();
            }
        } else if (getStep() == 1 || getStep() == 2) {
            if (checkSlotLevel(SLOT_LEVEL)) {
                showArrowOnTravelButton();
            }
        }
    }

    private boolean checkSlotLevel(int level) {
        final SaveData saveData = API.get(SaveData.class);

        final int globalLevel = saveData.get().globalLevel;
        // Outside level 0 the slot is never checked, and the method returns false whatever the
        // slot's level is.
        if (globalLevel != GLOBAL_LEVEL) return false;

        // Only the first slot listed in the current level's data is checked.
        final String slotName = GameData.get().getCurrentLevelData().getSlots().first();

        // A slot with no saved level reads as 0, so it is below both thresholds (19 and 24).
        return saveData.getSlotLevels().get(slotName, 0) >= level;
    }

    private void showArrowOnTravelButton() {
        // Hides trade popups first so none of them covers the travel button.
        TradePopupManager.hideAll();

        final TravelButton travelBtn = GameUI.get().getTradeUILayout().getTravelBtn();

        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

        // The listener below is attached at once, but input is off for 0.5 s until the arrow
        // appears, so it cannot be clicked before then.
        GameUI.get().setStageInputEnabled(false);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                GameUI.get().setStageInputEnabled(true);
                highlightSystem.showArrow(UIUtils.findCell(travelBtn), 0, 100);
            }
        }, 0.5f);

        travelBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                highlightSystem.disableHighlight();

                travelBtn.removeListener(this);
            }
        });
    }

    private void showArrowONCompleteButton() {
        final TradeRoadmapPage tradeRoadmapPage = PageManager.get(TradeRoadmapPage.class);

        final JuicyTextButton completeButton = tradeRoadmapPage.getCompleteButton();
        // If the roadmap page has no complete button, nothing is highlighted.
        if (completeButton == null) return;

        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(completeButton), 90, 100);

        completeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                highlightSystem.disableHighlight();

                completeButton.removeListener(this);
            }
        });
    }

    @EventHandler
    public void onPageOpen(PageOpenedEvent event) {
        final SaveData saveData = API.get(SaveData.class);
        final int globalLevel = saveData.get().globalLevel;
        if (globalLevel != GLOBAL_LEVEL) return;
        if (event.getAClass().equals(TradeRoadmapPage.class) && checkSlotLevel(SLOT_LEVEL)) {

            GameUI.get().setStageInputEnabled(false);
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameUI.get().setStageInputEnabled(true);
                    showArrowONCompleteButton();
                }
            }, 0.5f);
        }
    }

    @EventHandler
    public void onLevelComplete(LevelEvent event) {
        // Any LevelEvent completes the tutorial, whatever the current step or global level.
        setStep(3);

        // Reports tutorial step 4 under the name "tutorial_finish_step".
        TutorialStepCompleteEvent.fire(4, "tutorial_finish_step");
    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded upgraded) {
        final Navigation navigation = API.get(Navigation.class);
        // Upgrades made outside TRADE navigation never advance this tutorial.
        if (navigation.getState() != Navigation.NavigationState.TRADE) return;

        final SaveData saveData = API.get(SaveData.class);
        final int globalLevel = saveData.get().globalLevel;
        if (globalLevel != GLOBAL_LEVEL) return;
        // The else-if allows at most one advance per upgrade event: a jump from 18 to 24 sets only
        // step 1, and step 2 waits for the next upgrade.
        if (getStep() == 0) {
            if (checkSlotLevel(SLOT_LEVEL - 5)) {
                setStep(1);
                showArrowOnTravelButton();

                // Reports tutorial step 3 under the name "show_travel_dialog".
                TutorialStepCompleteEvent.fire(3, "show_travel_dialog");
            }

        } else if (getStep() == 1) {
            if (checkSlotLevel(SLOT_LEVEL)) {
                setStep(2);
                showArrowOnTravelButton();
            }
        }
    }
}
