/*
 * Tracks which surveys from game data the player can take now and shows or hides the main layout's
 * survey button to match. At game start, each survey not yet completed goes to incompleteSurveys
 * if its level trigger has passed, otherwise to upcomingSurveys. Slot upgrades move upcoming
 * surveys whose trigger they exactly reach into the incomplete set. Completing a survey removes
 * it, records and saves it in the player's data and, for the player-insights survey, fires
 * segmentation events from the first answer.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.surveys.MultipleOptionQuestionData;
import com.dralevia.zombieoutpost.data.surveys.SurveyData;
import com.dralevia.zombieoutpost.data.surveys.SurveyOptionData;
import com.dralevia.zombieoutpost.data.surveys.SurveyQuestionData;
import com.dralevia.zombieoutpost.events.PerceivedPlayerSegmentationEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.SurveyCompletedEvent;
import com.dralevia.zombieoutpost.events.SurveyPlayerSegmentationDolphinEvent;
import com.dralevia.zombieoutpost.events.SurveyPlayerSegmentationWhaleEvent;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;

public class SurveyManager implements EventListener {

    /**
     * Insertion-ordered, so iteration follows the order surveys became available;
     * getIncompleteSurveys hands out this same set, not a copy.
     */
    private final OrderedSet<String> incompleteSurveys;

    /**
     * Uncompleted surveys whose trigger had not been met at game start; entries leave only through
     * onSlotUpgraded.
     */
    private final ObjectSet<String> upcomingSurveys;

    /**
     * Reused buffer collecting ids to move, so upcomingSurveys is not modified while it is being
     * iterated.
     */
    private final Array<String> tmpArray = new Array<>();

    public SurveyManager() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);

        incompleteSurveys = new OrderedSet<>();
        upcomingSurveys = new ObjectSet<>();
    }

    public OrderedSet<String> getIncompleteSurveys() {
        return incompleteSurveys;
    }

    @EventHandler
    public void onGameStart(GameStartEvent event) {

        ObjectMap<String, SurveyData> surveysMap = GameData.get().getSurveysMap();
        ObjectSet<String> completedSurveys = ((PlayerData) API.get(SaveData.class).get()).getCompletedSurveys();

        // Rebuilt on each game start, so surveys completed since the last build drop out of the
        // list.
        incompleteSurveys.clear();

        for (ObjectMap.Entry<String, SurveyData> entry : surveysMap) {
            String key = entry.key;
            if (completedSurveys.contains(key)) continue;
            if (isSurveyTriggerPassed(key)) {
                incompleteSurveys.add(key);
            } else {
                upcomingSurveys.add(key);
            }
        }

        updateSurveyButton();
    }

    /**
     * The survey's global-level trigger is compared with the player's global level first; only on
     * that exact level does the slot level decide. With a trigger of global level 5, slot index 2
     * and slot level 10, a player on level 6 passes, on level 4 fails, and on level 5 passes only
     * once slot 2 is at level 10 or higher.
     */
    public boolean isSurveyTriggerPassed(String surveyId) {

        SurveyData surveyData = GameData.get().getSurveysMap().get(surveyId);

        SaveData saveData = API.get(SaveData.class);
        int globalLevel = ((PlayerData) saveData.get()).globalLevel;

        int levelTrigger = surveyData.getGlobalLevel();

        if (levelTrigger < globalLevel) {
            return true;
        }

        if (levelTrigger > globalLevel) {
            return false;
        }

        // on the trigger level, the slot level decides
        String slotNameByIndex = GameData.get().getSlotNameByIndex(surveyData.getSlotIndex());
        // A slot with no saved level counts as level 0, so a survey asking for slot level 0 passes
        // as soon as the player reaches its trigger level.
        int slotLevel = saveData.getSlotLevels().get(slotNameByIndex, 0);

        if (surveyData.getSlotLevel() > slotLevel) {
            return false;
        }

        return true;
    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded slotUpgraded) {
        // With no surveys waiting, no upgrade can make one available.
        if (upcomingSurveys.isEmpty()) return;

        SaveData saveData = API.get(SaveData.class);

        int slotIndexByName = GameData.get().getSlotIndexByName(slotUpgraded.getSlotId());
        int slotLevel = saveData.getSlotLevels().get(slotUpgraded.getSlotId(), 0);
        int globalLevel = ((PlayerData) saveData.get()).globalLevel;

        tmpArray.clear();
        ObjectMap<String, SurveyData> surveysMap = GameData.get().getSurveysMap();
        for (String id : upcomingSurveys) {
            SurveyData surveyData = surveysMap.get(id);
            // Needs the global level and the upgraded slot's new level to equal the trigger
            // exactly, so a survey moves on the upgrade that reaches its slot level while the
            // player is on its trigger level.
            if (surveyData.getGlobalLevel() == globalLevel && surveyData.getSlotIndex() == slotIndexByName && surveyData.getSlotLevel() == slotLevel) {
                incompleteSurveys.add(id);
                tmpArray.add(id);
            }
        }

        // No matches means nothing changed, so the button is left alone.
        if (tmpArray.isEmpty()) return;

        for (String id : tmpArray) {
            upcomingSurveys.remove(id);
        }

        updateSurveyButton();
    }

    @EventHandler
    public void onSurveyCompleted(SurveyCompletedEvent event) {

        // The completion is saved right away, so the next onGameStart skips this survey.
        incompleteSurveys.remove(event.getName());

        SaveData saveData = API.get(SaveData.class);
        ((PlayerData) saveData.get()).getCompletedSurveys().add(event.getName());
        saveData.save();

        // For the player-insights survey, a multiple-choice first question carries the segment.
        // The first selected option's name picks the event: "whale" and "dolphin" each fire their
        // own event, any other name fires neither, and PerceivedPlayerSegmentationEvent fires with
        // the name in every case.
        boolean isPlayerInsightsSurvey = event.getName().equals("player-insights-survey");
        if (isPlayerInsightsSurvey) {
            SurveyData surveyData = GameData.get().getSurveysMap().get(event.getName());
            SurveyQuestionData firstQuestion = surveyData.getQuestions().first();
            if (firstQuestion instanceof MultipleOptionQuestionData) {
                Array<SurveyOptionData> options = event.getAnswers().first();
                SurveyOptionData firstSelectedOption = options.first();
                String name  = firstSelectedOption.getName();

                EventModule eventModule = API.get(EventModule.class);

                switch (name) {
                    case "whale":
                        eventModule.quickFire(SurveyPlayerSegmentationWhaleEvent.class);
                        break;
                    case "dolphin":
                        eventModule.quickFire(SurveyPlayerSegmentationDolphinEvent.class);
                        break;
                }

                PerceivedPlayerSegmentationEvent.fire(name);
            }
        }

        updateSurveyButton();
    }

    /**
     * The button stays in its list while any survey is pending and is removed once none remain.
     */
    public void updateSurveyButton() {
        MainUIIconButton surveyButton = GameUI.get().getMainLayout().getSurveyButton();
        DynamicTableList list = surveyButton.getList();
        if (incompleteSurveys.isEmpty()) {
            list.removeButton(surveyButton);
        } else {
            list.addButton(surveyButton);
        }
    }

}
