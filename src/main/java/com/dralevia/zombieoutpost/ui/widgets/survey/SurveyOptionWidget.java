/*
 * Checkbox row for one survey option, drawn on a rounded background and labelled with the option's
 * key, and reused through the libGDX pool.
 */
package com.dralevia.zombieoutpost.ui.widgets.survey;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.surveys.SurveyOptionData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.widgets.missions.CheckMarkWidget;

public class SurveyOptionWidget extends CheckMarkWidget {

    public SurveyOptionWidget() {
        super(GameFont.BOLD_36);
    }

    public void setData(SurveyOptionData data) {
        setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#c2b8b0")));

        nameLabel.setText(data.getKey());
    }

    public void free() {
        // Callbacks are dropped before the uncheck, so once this widget is back in the pool the
        // question that used it no longer holds handlers on it.
        onCheck = null;
        onUncheck = null;
        uncheck();
        nameLabel.setText("");
        // Must come last, since after this the pool may hand the widget to another question.
        Pools.free(this);
    }
}
