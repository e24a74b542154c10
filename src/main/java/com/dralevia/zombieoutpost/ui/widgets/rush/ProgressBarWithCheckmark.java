/*
 * Adds a done/not-done icon at the right end of a bordered progress bar. The icon switches to the
 * done drawable whenever the progress set is at least the bar's max. MAKE_GREEN builds the preset
 * used for rush progress, with grey track, green fill and brown border.
 */
package com.dralevia.zombieoutpost.ui.widgets.rush;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

public class ProgressBarWithCheckmark extends ProgressBarWithBorder {

    private final Image checkMark;

    /**
     * The checkmark starts in the not-done state. It is fitted into a 45-square slot hanging 25
     * past the bar's right edge.
     */
    public ProgressBarWithCheckmark(String background, String fill, String border, Color backgroundColor, Color fillColor, Color borderColor) {
        super(background, fill, border, backgroundColor, fillColor, borderColor);

        checkMark = new Image();
        checkMark.setScaling(Scaling.fit);

        setChecked(false);

        UIUtils.wrap(checkMark, this).expandX().right().size(45).padRight(-25f);
    }

    private void setChecked(boolean checked) {

        if (checked) {
            checkMark.setDrawable(Resources.getDrawable("ui-rush-ui-icon-progress-done"));
        } else {
            checkMark.setDrawable(Resources.getDrawable("ui-rush-ui-icon-progress-not-done"));
        }
    }

    @Override
    public void setCurrentProgress(float currentProgress, boolean animate, Runnable doneCallback) {
        super.setCurrentProgress(currentProgress, animate, doneCallback);

        setChecked(currentProgress >= this.getMaxProgress());
    }

    public static ProgressBarWithCheckmark MAKE_GREEN() {
        ProgressBarWithCheckmark bar = new ProgressBarWithCheckmark(
                "ui-white-squircle-25",
                "ui-white-squircle-16",
                "ui-white-squircle-border-16",
                Color.valueOf("#7d6d67"),
                Color.valueOf("#6bbd65"),
                Color.valueOf("#452c22")
        );

        // Insets the fill by 4 so the border stays visible around it.
        bar.setFillPadding(4);

        return bar;
    }
}
