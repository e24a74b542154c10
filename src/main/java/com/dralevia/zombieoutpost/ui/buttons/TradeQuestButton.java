/*
 * Quest button for main-game quests that is active only in trade navigation. Each frame, act
 * re-derives visibility and the icon and fraction display from the quest system's current quest.
 * Progress updates also refresh the trade layout's top panel bar, and claim delegates to the quest
 * system.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.MainGameQuestSystem;
import com.dralevia.zombieoutpost.logic.quests.MainGameMaxSlotsQuest;
import com.dralevia.zombieoutpost.logic.quests.MainGameQuest;
import com.dralevia.zombieoutpost.ui.GameUI;

public class TradeQuestButton extends AQuestButton<MainGameQuest> {

    @Override
    protected Actor initProgressView() {
        Actor handle = super.initProgressView();
        // The description starts with one row.
        descriptionLabel.setInitialRows(1);
        return handle;
    }

    protected void updateButtonState() {
        Navigation navigation =  API.get(Navigation.class);
        // Outside the TRADE state, visibility is left as it was.
        if (navigation.getState() != Navigation.NavigationState.TRADE) {
            return;
        }
        MainGameQuestSystem questSystem = API.get(MainGameQuestSystem.class);
        // The current quest is cast to MainGameQuest.
        MainGameQuest quest = (MainGameQuest) questSystem.getCurrentQuest();

        if (quest != null) {
            Image icon = progressBar.getIcon();
            Label fraction = progressBar.getLabel();
            setVisible(true);
            // Max-slots quests hide the icon and fraction, and the button hides once the quest is
            // complete.
            if (quest instanceof MainGameMaxSlotsQuest) {
                icon.setVisible(false);
                fraction.setVisible(false);
                if (quest.isQuestCompleteImpl()) {
                    setVisible(false);
                } else {
                    setVisible(true);
                }
            } else {
                icon.setVisible(true);
                // A fraction is shown only for multi-step quests: a required progress of 1 hides
                // it, while 5 shows it.
                if (quest.getRequiredProgress() > 1) {
                    fraction.setVisible(true);
                } else {
                    fraction.setVisible(false);
                }
            }

        } else {
            setVisible(false);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updateButtonState();
    }

    @Override
    public void updateProgress(MainGameQuest quest) {
        super.updateProgress(quest);
        // Keeps the trade top panel's progress bar in step with this quest's progress.
        GameUI.get().getTradeUILayout().getMainTopPanel().getProgressBar().reEvaluateProgress(false);
    }

    @Override
    protected void updateProgressView(MainGameQuest quest) {
        super.updateProgressView(quest);

        questIcon.setDrawable(quest.getIcon());
    }

    @Override
    public void claim() {
        MainGameQuestSystem questSystem = API.get(MainGameQuestSystem.class);
        // Claims through the quest system's tryClaim rather than through a quest held by this
        // button.
        questSystem.tryClaim();
    }
}
