/*
 * Soft tutorial that points the player to the survey button when a particular slot upgrade matches
 * the stored data for the player-insights-survey. Its progress is held by softTutorialManager
 * under stepName. In state 0 it waits for a matching upgrade; in state 1 the arrow is shown until
 * SurveyDialog starts showing, which restores input and completes the step. onStart completes the
 * step at once if that survey's trigger has already passed.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.surveys.SurveyData;
import com.dralevia.zombieoutpost.events.DialogShowStarted;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.SpenderSurveyEvent;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.logic.SurveyManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.dialogs.SurveyDialog;

public class SurveyTutorial extends ASoftTutorialStep {

    private final static String TUTORIAL_SURVEY_NAME = "player-insights-survey";

    public SurveyTutorial() {
        super("survey");
    }

    @Override
    protected void onStart() {
        SurveyManager surveyManager = API.get(SurveyManager.class);
        if(surveyManager.isSurveyTriggerPassed(TUTORIAL_SURVEY_NAME)) {
            reportStepComplete();
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onSlotUpgraded(SlotUpgraded slotUpgraded) {
        // Acts only in state 0, so the arrow is shown at most once before completion.
        if(softTutorialManager.getState(stepName) != 0) return;
        SaveData saveData = API.get(SaveData.class);
        int slotIndex = GameData.get().getSlotIndexByName(slotUpgraded.getSlotId());
        // A slot missing from the saved levels counts as level 0.
        int slotLevel = saveData.getSlotLevels().get(slotUpgraded.getSlotId(), 0);
        int globalLevel = saveData.get().globalLevel;

        SurveyData surveyData = GameData.get().getSurveysMap().get(TUTORIAL_SURVEY_NAME);

        // All three values must match exactly. For example, with survey data of global level 3,
        // slot index 1 and slot level 10, only the upgrade that brings slot 1 to exactly 10 while
        // the player is at global level 3 triggers it. Reaching 11 in one upgrade does not.
        if(surveyData.getGlobalLevel() != globalLevel) return;
        if(surveyData.getSlotIndex() != slotIndex) return;
        if(surveyData.getSlotLevel() != slotLevel) return;

        // The survey show event fires before the UI is cleared and the button highlighted.
        SpenderSurveyEvent.fireShow();
        highlightSurveyButton();
    }

    private void highlightSurveyButton() {
        GameUI.get().closeEverything();
        GameUI.get().hidePopups();
        MainUIIconButton surveyButton = GameUI.get().getMainLayout().getSurveyButton();
        tutorialManager.showArrow(surveyButton, 45, 150);
        tutorialManager.getTutorialConstraints().setTransparency(0.5f);
        tutorialManager.enableConstraints(surveyButton, 70);

        World world = API.get(World.class);
        // Camera controls stay off while the arrow is shown; onDialogOpened turns them back on.
        world.getCameraController().setControls(false);
        // State 1 is the only state onDialogOpened accepts.
        softTutorialManager.setState(stepName, 1, "open_survey");
    }

    @EventHandler
    public void onDialogOpened(DialogShowStarted dialogShowStarted) {
        if(softTutorialManager.getState(stepName) != 1) return;
        // Compares the class by identity, so only SurveyDialog itself matches, not a subclass.
        if(dialogShowStarted.getAClass() != SurveyDialog.class) return;

        tutorialManager.disableConstraints();
        tutorialManager.hideArrow();
        // Restores the full transparency value after the 0.5 set during highlighting.
        tutorialManager.getTutorialConstraints().setTransparency(1f);

        World world = API.get(World.class);
        world.getCameraController().setControls(true);
        reportStepComplete();
    }

}
