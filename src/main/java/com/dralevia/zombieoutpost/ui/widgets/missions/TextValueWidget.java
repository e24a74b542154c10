/*
 * A one-row table with a text label on the left and a value label pushed to the right edge. Both
 * labels and their cells are exposed, so callers or subclasses can change fonts, padding or
 * widths. setText and setValue only replace the label strings.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class TextValueWidget extends Table {

    protected final ILabel textLabel;
    protected final ILabel valueLabel;
    protected Cell<ILabel> textLabelCell;
    protected Cell<ILabel> valueLabelCell;

    public ILabel getTextLabel() {
        return textLabel;
    }

    public ILabel getValueLabel() {
        return valueLabel;
    }

    public Cell<ILabel> getTextLabelCell() {
        return textLabelCell;
    }

    public Cell<ILabel> getValueLabelCell() {
        return valueLabelCell;
    }

    /**
     * Defaults to stroked size-20 fonts for both labels, white text and a light-green value
     * colour.
     */
    public TextValueWidget() {
        this(GameFont.STROKED_20, GameFont.STROKED_20, ColorLibrary.WHITE.getColor(),
                Color.valueOf("96f094"));
    }

    public TextValueWidget(GameFont nameLabelGameFont,
                           GameFont valueLabelGameFont, Color textColor, Color valueColor) {
        this.textLabel = Labels.make(nameLabelGameFont, textColor);
        // Long text is cut with an ellipsis and left-aligned inside its cell.
        this.textLabel.setEllipsis(true);
        this.textLabel.setAlignment(Align.left);

        this.valueLabel = Labels.make(valueLabelGameFont, valueColor);

        textLabelCell = add(textLabel);
        // expandX hands the row's spare width to the value cell, and right() pins the value to the
        // far edge whatever the text length.
        valueLabelCell = add(valueLabel).expandX().right();
    }

    public void setText(String text) {
        textLabel.setText(text);
    }

    public void setValue(String value) {
        valueLabel.setText(value);
    }

}
