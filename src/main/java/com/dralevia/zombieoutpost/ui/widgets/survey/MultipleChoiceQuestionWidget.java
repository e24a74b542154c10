/*
 * Fills a multi-select survey question: each option gets a pooled SurveyOptionWidget whose check
 * and uncheck callbacks add or remove that option in the shared selectedOptions list. Each widget
 * takes its own row in optionsContainer and is recorded in optionWidgets under its option.
 */
package com.dralevia.zombieoutpost.ui.widgets.survey;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.zombieoutpost.data.surveys.MultipleOptionQuestionData;
import com.dralevia.zombieoutpost.data.surveys.SurveyOptionData;

public class MultipleChoiceQuestionWidget extends MultipleQuestionWidget<MultipleOptionQuestionData> {

    @Override
    public void setData(MultipleOptionQuestionData questionData) {
        super.setData(questionData);

        Array<SurveyOptionData> options = questionData.getOptions();

        for (int i = 0; i < options.size; i++) {
            SurveyOptionData option = options.get(i);

            // Widgets come from the libGDX pool, so they must be returned through
            // SurveyOptionWidget.free.
            SurveyOptionWidget optionWidget = Pools.obtain(SurveyOptionWidget.class);
            optionWidget.setOnCheck(() -> {
                // The identity check keeps an option from being added twice if check fires again.
                if(selectedOptions.contains(option, true)) return;
                selectedOptions.add(option);
            });
            optionWidget.setOnUncheck(() -> {
                selectedOptions.removeValue(option, true);
            });
            optionWidget.setData(option);

            optionsContainer.add(optionWidget);
            optionWidgets.put(option, optionWidget);
            optionsContainer.row();
        }
    }
}
