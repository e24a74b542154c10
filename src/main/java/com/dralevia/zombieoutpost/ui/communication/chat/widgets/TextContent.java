/*
 * Wraps a single label in a table and resizes it after each text change: short text keeps its
 * natural one-line width, longer text is capped at maxLabelWidth and wrapped, and the table then
 * packs to fit.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;

public class TextContent extends Table {
    private final ILabel label;
    private final Cell<?> labelCell;
    /**
     * Read only by updateLabel, so a new value takes effect at the next setText.
     */
    private float maxLabelWidth = 500f;

    public Cell<?> getLabelCell() {
        return labelCell;
    }

    public ILabel getLabel() {
        return label;
    }

    public TextContent(GameFont gameFont) {
        label = Labels.make(gameFont);

        labelCell = add(label).growX();
    }

    public TextContent(GameFont gameFont, Color color) {
        label = Labels.make(gameFont, color);

        labelCell = add(label).growX();
    }

    public void setMaxLabelWidth(float maxLabelWidth) {
        this.maxLabelWidth = maxLabelWidth;
    }

    public void setText(CharSequence text, boolean parseLinks) {
        label.setText(text, parseLinks);

        updateLabel();
    }

    public void setText(CharSequence text) {
        setText(text, true);

        updateLabel();
    }

    protected void updateLabel() {
        // Wrap is switched off first so the preferred width is measured as one line; with the
        // default 500, a 320-pixel line stays 320 wide and unwrapped, while an 800-pixel or
        // exactly 500-pixel line is set to 500 and wrapped.
        label.setWrap(false);
        if (maxLabelWidth > label.getPrefWidth()) {
            label.setWidth(label.getPrefWidth());
        } else {
            label.setWidth(maxLabelWidth);
            label.setWrap(true);
        }

        // The cell width is pinned to the chosen label width, so growX cannot stretch the label
        // past it.
        labelCell.width(label.getWidth());

        pack();
    }
}
