/*
 * Fills a single-select survey question: each option gets a pooled SurveyOptionWidget in its own
 * row of optionsContainer, recorded in optionWidgets. Checking one option unchecks whatever was
 * selected before, so selectedOptions holds at most the newly checked option.
 */
package com.dralevia.zombieoutpost.ui.widgets.survey;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.zombieoutpost.data.surveys.MultipleOptionQuestionData;
import com.dralevia.zombieoutpost.data.surveys.SurveyOptionData;

public class SingleChoiceQuestionWidget extends MultipleQuestionWidget<MultipleOptionQuestionData> {

    @Override
    public void setData(MultipleOptionQuestionData questionData) {
        super.setData(questionData);

        Array<SurveyOptionData> options = questionData.getOptions();

        for (int i = 0; i < options.size; i++) {
            SurveyOptionData option = options.get(i);

            SurveyOptionWidget optionWidget = Pools.obtain(SurveyOptionWidget.class);
            optionWidget.setOnCheck(() -> {
                if(selectedOptions.contains(option, true)) return;
                // optionWidgets maps every selected option back to its widget, so the earlier
                // choices can be unchecked visually before the list is cleared.
                if(!selectedOptions.isEmpty()) {
                    for(SurveyOptionData selectedOption: selectedOptions) {
                        optionWidgets.get(selectedOption).uncheck();
                    }
                    // Clearing afterwards leaves only the new option in the list once it is added.
                    selectedOptions.clear();
                }
                selectedOptions.add(option);
            });
            optionWidget.setOnUncheck(() -> {
                // Unchecking the current choice by hand leaves nothing selected.
                selectedOptions.removeValue(option, true);
            });
            optionWidget.setData(option);

            optionsContainer.add(optionWidget);
            optionWidgets.put(option, optionWidget);
            optionsContainer.row();
        }

    }
}
