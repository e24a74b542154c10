/*
 * Two-stage tutorial for the spinner. When the level-complete rewards screen closes at global
 * level 3, it points at the spinner button in the main UI and sets step 1. When the spinner page
 * then opens at step 1, it turns off stage input for 0.9 seconds, points at the spin cost button
 * and sets step 2, the completion step.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.pages.SpinnerPage;
import com.dralevia.zombieoutpost.ui.screens.LevelCompleteRewardsDropScreen;

public class SpinnerTutorial extends AbstractTutorial {
    @Override
    protected String getName () {
        return "spinner_tutorial";
    }

    @Override
    protected void evaluate () {

    }

    @Override
    protected int getCompleteStep () {
        // Step 2 completes the tutorial; step 1 marks that the spinner button arrow has been
        // shown.
        return 2;
    }

    /**
     * Points at the spinner button in the base UI layout; the first click hides the highlight and
     * removes this one-shot listener.
     */
    private void showArrowOnButton() {

        final MainUIIconButton spinnerButton = GameUI.get().getBaseUILayout().getSpinnerButton();

        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(spinnerButton), 0, 100);

        spinnerButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                spinnerButton.removeListener(this);
            }
        });
    }

    /**
     * Requires the spinner page to be available from PageManager, since its cost button is used
     * directly.
     */
    private void showArrowOnSpinButton() {

        final CostOffsetButton costButton = PageManager.get(SpinnerPage.class).getCostButton();

        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(costButton), 90, 100);

        costButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                costButton.removeListener(this);
            }
        });
    }

    @EventHandler
    public void onCustomScreenClosedEvent(CustomScreenClosedEvent event) {
        // Only the exact global level 3 starts the tutorial; closing the rewards screen at any
        // other level does nothing.
        if (event.getAClass().equals(LevelCompleteRewardsDropScreen.class) && API.get(SaveData.class).get().globalLevel == 3) {

            showArrowOnButton();

            setStep(1);
        }
    }

    @EventHandler
    public void onPageOpen(PageOpenedEvent event) {
        // The step check means only the first spinner page opening after the button arrow shows
        // the spin arrow.
        if(event.getAClass().equals(SpinnerPage.class) && getStep() == 1) {
            GameUI gameUI = GameUI.get();
            gameUI.setStageInputEnabled(false);

            Timer.schedule(new Timer.Task() {
                @Override
                public void run () {
                    showArrowOnSpinButton();
                    GameUI.get().setStageInputEnabled(true);
                }
            }, 0.9f);

            // The step becomes 2 right away, before the 0.9-second task runs, so the spin arrow
            // still appears after completion is recorded.
            setStep(2);
        }
    }
}
