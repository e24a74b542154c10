/*
 * Runs a survey as a dialog that shows one question at a time, records the options picked for
 * each, and on the last question fires a completion event with every answer and can grant a
 * reward. show takes the first incomplete survey from SurveyManager, looks up its data in GameData
 * and passes it to setData, which resets progress through restartSurvey. setQuestion swaps a
 * pooled question widget into questionWidgetCell, and updateButtonState puts either the Next or
 * the Submit button into buttonCell. Both cells come from constructContent, so setData relies on
 * that layout already existing.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedSet;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.TransactionManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.surveys.MultipleOptionQuestionData;
import com.dralevia.zombieoutpost.data.surveys.SurveyData;
import com.dralevia.zombieoutpost.data.surveys.SurveyOptionData;
import com.dralevia.zombieoutpost.data.surveys.SurveyQuestionData;
import com.dralevia.zombieoutpost.events.SurveyCompletedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.SurveyManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.widgets.survey.MultipleChoiceQuestionWidget;
import com.dralevia.zombieoutpost.ui.widgets.survey.QuestionWidget;
import com.dralevia.zombieoutpost.ui.widgets.survey.SingleChoiceQuestionWidget;

public class SurveyDialog extends ADialog {

    /**
     * One entry per answered question, in question order, so index i holds the options chosen for
     * question i.
     */
    private final Array<Array<SurveyOptionData>> answers = new Array<>();
    private SurveyData surveyData;
    private Cell<QuestionWidget<?>> questionWidgetCell;
    private Cell<EasyTextButton> buttonCell;

    private QuestionWidget<?> currentQuestionWidget;
    private EasyTextButton submitButton;
    private EasyTextButton nextButton;
    /**
     * Zero-based index into surveyData's question list of the question now on screen.
     */
    private int currentQuestionIndex;

    public SurveyDialog() {
        initDialogBorder();
    }

    /**
     * Answers and index are reset before the first question and button are set, so a reused dialog
     * starts clean; a one-question survey shows Submit at once, since 0 == size - 1. An empty
     * question list makes get(0) throw.
     */
    private void restartSurvey(SurveyData surveyData) {
        answers.clear();
        currentQuestionIndex = 0;
        setQuestion(surveyData.getQuestions().get(currentQuestionIndex));
        updateButtonState();
        // Replaces the dialog title with the survey's own title.
        setTitle(surveyData.getTitle());
    }

    /**
     * The old widget goes back to its pool before a new one is obtained, so widgets are reused
     * from question to question.
     */
    private void setQuestion(SurveyQuestionData questionData) {
        if(currentQuestionWidget != null) {
            Pools.free(currentQuestionWidget);
            currentQuestionWidget = null;
        }

        // The question's Type picks the widget: SINGLE_CHOICE gets a single-choice widget and
        // MULTIPLE_CHOICE a multiple-choice one, each filled from the same question data.
        if(questionData instanceof MultipleOptionQuestionData) {
            MultipleOptionQuestionData multipleOptionQuestionData = (MultipleOptionQuestionData) questionData;
            MultipleOptionQuestionData.Type type = multipleOptionQuestionData.getType();
            switch (type) {
                case SINGLE_CHOICE:
                    SingleChoiceQuestionWidget choiceQuestionWidget = Pools.obtain(SingleChoiceQuestionWidget.class);
                    currentQuestionWidget = choiceQuestionWidget;
                    choiceQuestionWidget.setData(multipleOptionQuestionData);

                    break;
                case MULTIPLE_CHOICE:
                    MultipleChoiceQuestionWidget multipleChoiceQuestionWidget = Pools.obtain(MultipleChoiceQuestionWidget.class);
                    currentQuestionWidget = multipleChoiceQuestionWidget;
                    multipleChoiceQuestionWidget.setData(multipleOptionQuestionData);
                    break;
            }
        }

        // Replaces whatever actor the cell held for the previous question.
        questionWidgetCell.setActor(currentQuestionWidget);
    }

    /**
     * Worked example: with 3 questions, indexes 0 and 1 show Next and index 2 shows Submit.
     */
    private void updateButtonState() {
        Array<SurveyQuestionData> questions = surveyData.getQuestions();
        boolean isLastQuestion = currentQuestionIndex == questions.size - 1;

        if(isLastQuestion) {
            buttonCell.setActor(submitButton);
        } else {
            buttonCell.setActor(nextButton);
        }
    }

    @Override
    protected void constructContent(Table table) {
        submitButton = new EasyTextButton(EasyOffsetButton.Style.GREEN_PASTEL_35_25_8_30, GameFont.BOLD_36, I18NKeys.SUBMIT.getKey());
        // An empty selection only shakes the button; nothing is recorded and the dialog stays
        // open.
        submitButton.setOnClick(() -> {
            Array<SurveyOptionData> selectedOptions = currentQuestionWidget.getSelectedOptions();
            if(selectedOptions.isEmpty()) {
                MiscUtils.shakeActor(submitButton);
                return;
            }

            // Any reward is granted before the event fires and the dialog hides, with the dialog
            // as source actor and "survey" as origin; the grant callback does nothing.
            if(surveyData.hasReward()) {
                RewardPayload rewardPayload = surveyData.getRewardPayload();
                rewardPayload.setSourceActor(dialog);
                rewardPayload.setOrigin("survey");
                TransactionManager transactionManager = API.get(TransactionManager.class);
                transactionManager.grantReward(rewardPayload, () -> {

                });
            }

            // Appends the last question's selection so answers ends with one entry per question.
            answers.add(selectedOptions);

            // The event receives a copy of the outer answers array, so the clear in a later
            // restartSurvey does not empty what the event holds.
            SurveyCompletedEvent.fire(surveyData.getName(), new Array<>(answers));

            hide();
        });
        submitButton.setEnabledLabelColor(Color.valueOf("#5e8b4a"));
        nextButton = new EasyTextButton(EasyOffsetButton.Style.BLUE_PASTEL_35_25_8_30, GameFont.BOLD_36, "Next");
        // Same empty-selection check as Submit; the selection is copied so the stored answer does
        // not share the array returned by a widget that goes back to its pool on the next
        // question.
        nextButton.setOnClick(() -> {
            Array<SurveyOptionData> selectedOptions = currentQuestionWidget.getSelectedOptions();
            if(selectedOptions.isEmpty()) {
                MiscUtils.shakeActor(nextButton);
                return;
            }

            answers.add(new Array<>(selectedOptions));
            // Pre-increment moves to the next index before the lookup; Next is only shown below
            // the last index, so the index stays in range.
            setQuestion(surveyData.getQuestions().get(++currentQuestionIndex));
            updateButtonState();
        });

        table.pad(60, 60, 40, 60);

        table.defaults().space(100);

        // Both cells start empty and are filled by setQuestion and updateButtonState.
        questionWidgetCell = table.add().minWidth(1000);
        table.row();
        buttonCell = table.add().height(196).minWidth(350);
    }

    @Override
    protected void constructTitleSegment(Table table) {
        super.constructTitleSegment(table);

        table.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#639ecc")));
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.SURVEY_DIALOG_TITLE.getKey();
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    /**
     * The field is set before restartSurvey because updateButtonState and the button handlers read
     * it.
     */
    public void setData(SurveyData surveyData) {
        this.surveyData = surveyData;
        restartSurvey(surveyData);
    }

    @Override
    public void show() {

        // With no incomplete surveys the method returns before super.show, so the dialog is not
        // shown.
        SurveyManager surveyManager = API.get(SurveyManager.class);

        OrderedSet<String> incompleteSurveys = surveyManager.getIncompleteSurveys();

        if(incompleteSurveys.isEmpty()) {
            return;
        }

        super.show();

        // OrderedSet keeps insertion order, so first() is the earliest-added incomplete survey;
        // the dialog is shown before its content is filled.
        String nextIncompleteSurvey = incompleteSurveys.first();
        GameData gameData = GameData.get();

        setData(gameData.getSurveysMap().get(nextIncompleteSurvey));
    }
}
