/*
 * Puts a ProgressBarWithCheckmark above a centred "current/max" label and keeps the label in step
 * with the bar. The label is written only in setCurrentProgress, from the bar's max and the value
 * passed in. The whole wrapper ignores touches.
 */
package com.dralevia.zombieoutpost.ui.widgets.rush;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class ProgressBarLabelWrapper extends Table {

    private final ProgressBarWithCheckmark progressBar;
    private final ILabel label;

    public ProgressBarLabelWrapper(ProgressBarWithCheckmark progressBar, GameFont labelFont) {
        this.progressBar = progressBar;

        this.label = Labels.make(labelFont, ColorLibrary.WHITE.getColor());
        this.label.setAlignment(Align.center);

        // The bar is 35 high and spans the full width, with the label on the row below.
        add(progressBar).growX().height(35f);
        row();
        add(this.label).growX();

        setTouchable(Touchable.disabled);
    }

    public void showProgressLabel(boolean show) {
        label.setVisible(show);
    }

    /**
     * Animates by default.
     */
    public void setCurrentProgress(float currentProgress) {
        setCurrentProgress(currentProgress, true);
    }

    public void setCurrentProgress(float currentProgress, boolean animate) {
        this.progressBar.setCurrentProgress(currentProgress, animate);

        // Both values are truncated to int, and the shown progress is capped at max: 12.7 of 10
        // shows "10/10", 3.9 of 10 shows "3/10".
        int progress = (int) currentProgress;
        int max = (int) this.progressBar.getMaxProgress();
        int clampedProgress =  Math.min(progress, max);
        this.label.setText(MiscUtils.append(clampedProgress, "/", max));
    }

    /**
     * The label is not rewritten here; it shows the new max only after the next
     * setCurrentProgress.
     */
    public void setMaxProgress(float maxProgress) {
        this.progressBar.setMaxProgress(maxProgress);
    }
}
