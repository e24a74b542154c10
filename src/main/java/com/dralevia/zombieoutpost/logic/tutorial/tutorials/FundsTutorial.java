/*
 * Points an arrow at the funds button whenever the level-complete rewards screen closes while the
 * player's global level is exactly 2, and sets step 1 when that button is clicked. evaluate is
 * left empty, so only this event and the click advance the tutorial.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.screens.LevelCompleteRewardsDropScreen;

public class FundsTutorial extends AbstractTutorial {
    @Override
    protected String getName() {
        return "funds_tutorial";
    }

    private void showArrowOnButton(){
        // The funds button comes from the base UI layout, and the arrow is placed on its table
        // cell.
        MainUIIconButton fundsButton = GameUI.get().getBaseUILayout().getFundsButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        Cell cell = UIUtils.findCell(fundsButton);
        highlightSystem.showArrow(cell, 0, 100);

        // The listener clears the highlight and removes itself, so just the first click after the
        // arrow appears sets the step.
        fundsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                fundsButton.removeListener(this);
                // Step 1 matches getCompleteStep.
                setStep(1);
            }
        });
    }

    @EventHandler
    public void onCustomScreenClosedEvent(CustomScreenClosedEvent event){
        if(event.getAClass().equals(LevelCompleteRewardsDropScreen.class)){
            SaveData saveData = API.get(SaveData.class);
            PlayerData playerData = saveData.get();

            // Exact match on level 2; closing the rewards screen at level 1 or 3 shows no arrow.
            if(playerData.globalLevel == 2) {
                showArrowOnButton();
            }
        }
    }

    @Override
    protected void evaluate() {

    }

    @Override
    protected int getCompleteStep() {
        return 1;
    }
}
