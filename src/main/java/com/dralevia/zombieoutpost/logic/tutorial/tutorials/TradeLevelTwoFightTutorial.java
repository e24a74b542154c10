/*
 * On the first close of the level-complete rewards screen after the saved global level has reached
 * 2, shows an arrow and a finger on the main layout's fight button. Step 1, the completion step,
 * is set only from that button's click listener, so the tutorial finishes only when the player
 * actually presses fight.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.main.layouts.BaseMainLayout;
import com.dralevia.zombieoutpost.ui.screens.LevelCompleteRewardsDropScreen;

public class TradeLevelTwoFightTutorial extends AbstractTutorial {

    @Override
    protected String getName() {
        return "trade_level_two_fight_tutorial";
    }

    @Override
    protected int getCompleteStep() {
        return 1;
    }

    @Override
    protected void evaluate() {

    }

    private void showArrowOnButton() {
        BaseMainLayout.FightButton fightButton = GameUI.get().getBaseUILayout().getMainLayout().getFightButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

        // Both an arrow at the button's cell and a finger on the button itself are shown; a single
        // disableHighlight call clears both.
        highlightSystem.showArrow(UIUtils.findCell(fightButton), 90, 100);
        highlightSystem.showFinger(fightButton);

        fightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                highlightSystem.disableHighlight();
                fightButton.removeListener(this);

                // Completion is tied to the click, so simply closing the screen again does not
                // finish the tutorial.
                setStep(1);
            }
        });
    }

    @EventHandler
    public void onCustomScreenClosedEvent(CustomScreenClosedEvent event) {
        // After completion, further rewards screen closes are ignored.
        if (getStep() != 0) {
            return;
        }

        if (!event.getAClass().equals(LevelCompleteRewardsDropScreen.class)) {
            return;
        }

        final SaveData saveData = API.get(SaveData.class);
        final int globalLevel = saveData.get().globalLevel;
        // For example, closing the rewards screen at global level 1 or 3 shows nothing; only level
        // 2 qualifies.
        if (globalLevel != 2) {
            return;
        }

        showArrowOnButton();
    }
}
