/*
 * Base for survey questions that show their answers as option widgets. setData clears the options
 * container, returns each option widget through free(), empties the widget map, then stores the
 * new question, shows its key and clears the previous selection.
 */
package com.dralevia.zombieoutpost.ui.widgets.survey;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.data.surveys.SurveyOptionData;
import com.dralevia.zombieoutpost.data.surveys.SurveyQuestionData;

public abstract class MultipleQuestionWidget<T extends SurveyQuestionData> extends QuestionWidget<T> {
    protected void clearOptionsContainer() {

        optionsContainer.clearChildren();

        for(ObjectMap.Entry<SurveyOptionData, SurveyOptionWidget> val :optionWidgets){
            SurveyOptionWidget value = val.value;
            value.free();
        }
        optionWidgets.clear();
    }

    @Override
    public void setData (T question) {
        // Runs first so that option widgets from the previous question are released before
        // subclasses add new ones for this question.
        clearOptionsContainer();

        this.question = question;

        questionLabel.setText(question.getQuestionKey());

        selectedOptions.clear();
    }
}
