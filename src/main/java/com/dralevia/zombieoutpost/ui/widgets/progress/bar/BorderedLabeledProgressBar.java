/*
 * Shows a bordered progress bar with a text label centered over it. The label reads "current/max"
 * with both values truncated to whole numbers, the key from getMaxedKey, or caller-supplied text.
 * The label sits in a fill-parent table added as a child, so it follows the bar's size.
 * setProgress writes the label first, then sets the max before the current value.
 */
package com.dralevia.zombieoutpost.ui.widgets.progress.bar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class BorderedLabeledProgressBar extends ProgressBarWithBorder {
    private final ILabel progressBarLabel;
    /**
     * Cell returned when the label is added to its table, exposed through getLabelCell so the
     * label's layout in the overlay can be changed after construction.
     */
    private final Cell<ILabel> labelCell;

    public ILabel getProgressBarLabel() {
        return this.progressBarLabel;
    }

    public Cell<ILabel> getLabelCell(){
        return this.labelCell;
    }

    public BorderedLabeledProgressBar(String backgreoundRegionName, String progressbarRegionName, String borderRegionName, Color backgroundColor, Color progressbarColor, Color borderColor, GameFont font) {
        super(backgreoundRegionName, progressbarRegionName, borderRegionName, backgroundColor, progressbarColor, borderColor);
        this.progressBarLabel = Labels.make(font);
        Table labelTable = new Table();
        labelTable.setFillParent(true);
        // expand() lets the single cell take the whole fill-parent table, and the cell's default
        // center alignment keeps the label centered over the bar.
        labelCell = labelTable.add(this.progressBarLabel).expand();
        // Added after the super constructor has added the border, so the label is drawn after the
        // border.
        this.addActor(labelTable);
    }

    public void setProgress(float currentProgress, float maxProgress, boolean animate) {
        // The casts truncate toward zero, so progress 12.9 of 50.0 shows "12/50".
        this.progressBarLabel.setText(((int) currentProgress) + "/" + ((int) maxProgress));
        this.setMaxProgress(maxProgress);
        this.setCurrentProgress(currentProgress, animate);
    }

    public void setProgress(float currentProgress, float maxProgress) {
        this.setProgress(currentProgress, maxProgress, true);
    }

    public void setMaxed() {
        // Puts the string from getMaxedKey on the label, so an override of that method changes the
        // maxed text.
        this.progressBarLabel.setText(getMaxedKey());
        this.setCurrentProgress(this.maxProgress);
    }

    public String getMaxedKey() {
        return I18NKeys.MAX_UPPERCASE.getKey();
    }

    public void setCustomText(CharSequence s) {
        this.progressBarLabel.setText(s);
    }

    public void setTextColor(Color color) {
        this.progressBarLabel.setColor(color);
    }

    /**
     * Factory for a 16-pixel squircle bar with a gray background, a blue fill, a dark border and a
     * bold font.
     */
    public static BorderedLabeledProgressBar MAKE_SMALL_GRAY_BLUE() {
        BorderedLabeledProgressBar labeledProgressBar = new BorderedLabeledProgressBar("ui-white-squircle-16", "ui-white-squircle-16", "ui-white-squircle-border-16",
                Color.valueOf("6b6b6b"), Color.valueOf("43a6f2"), Color.valueOf("404040"), GameFont.BOLD_20);
        labeledProgressBar.setFillPadding(4);
        return labeledProgressBar;
    }
}
