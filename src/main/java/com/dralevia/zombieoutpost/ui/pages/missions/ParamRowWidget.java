/*
 * A table row that pairs a left-aligned parameter name with a right-aligned percentage value. Both
 * labels are bold, at the given size, each in its own color. setParam appends a colon to the name.
 * setValue formats the float through MiscUtils.getPercentBuilder.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.utils.MiscUtils;

public class ParamRowWidget extends Table {

    private final ILabel paramLabel;
    private final ILabel valueLabel;

    public ParamRowWidget(FontSize fontSize, Color paramColor, Color valueColor) {
        paramLabel = Labels.make(fontSize, FontType.BOLD, paramColor);
        valueLabel = Labels.make(fontSize, FontType.BOLD, valueColor);

        paramLabel.setAlignment(Align.left);
        valueLabel.setAlignment(Align.right);

        add(paramLabel);
        // growX lets the value cell take the remaining width, so the value sits at the row's right
        // edge.
        add(valueLabel).growX();
    }

    public void setParam(String param) {
        paramLabel.setText(param + ":");
    }

    public void setValue(float value) {
        valueLabel.setText(MiscUtils.getPercentBuilder(value));
    }
}
