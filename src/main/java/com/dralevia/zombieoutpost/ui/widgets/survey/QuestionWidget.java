/*
 * Base survey-question table with a wrapping title label stacked above a container of option rows.
 * The constructor builds shared state, namely the option-widget map and the options container, and
 * then calls construct() to place both in the layout. Subclasses fill the container and the
 * selection list through setData.
 */
package com.dralevia.zombieoutpost.ui.widgets.survey;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.data.surveys.SurveyOptionData;
import com.dralevia.zombieoutpost.data.surveys.SurveyQuestionData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public abstract class QuestionWidget<T extends SurveyQuestionData> extends Table {
    /**
     * Stored as the base question type, so callers of getQuestion get a SurveyQuestionData, not T.
     */
    protected SurveyQuestionData question;
    protected final Array<SurveyOptionData> selectedOptions = new Array<>();

    protected final ILabel questionLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.OUTER_SPACE.getColor());

    /**
     * Maps each option to the widget shown for it, so a subclass can find or release that widget
     * later.
     */
    protected final ObjectMap<SurveyOptionData, SurveyOptionWidget> optionWidgets;

    protected final Table optionsContainer;
    protected ILabel infoLabel;

    public QuestionWidget() {
        questionLabel.setWrap(true);

        optionWidgets = new ObjectMap<>();

        optionsContainer = new Table();
        // Every option row grows to the full width, with 50 px on the left and 30 px below it.
        optionsContainer.defaults().growX().spaceLeft(50f).spaceBottom(30f);

        // Called last, because construct() adds optionsContainer, which must already exist; a
        // subclass override runs before that subclass's own field initializers.
        construct();
    }

    protected void construct() {
        this.defaults().space(70f);

        add(questionLabel).growX();
        row();

        add(optionsContainer).growX();
    }

    public SurveyQuestionData getQuestion() {
        return question;
    }

    /**
     * Returns the live list, so callers see and can change the current selection.
     */
    public Array<SurveyOptionData> getSelectedOptions() {
        return selectedOptions;
    }

    public abstract void setData (T question);
}
