/*
 * Shows a signed power difference as a labeled row with a power spine icon, a count and an arrow.
 * setDiff chooses the sign, the color and the up or down arrow from the clamped value. A
 * difference of zero shows the plain formatted value in white with no arrow.
 * FightBalanceFormulas.formatPower formats only the magnitude, and the sign is prefixed
 * separately.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;

class PowerDiffWidget extends NameSpineCountWidget {

    /**
     * Smallest magnitude shown for a nonzero difference. A smaller magnitude is raised to this
     * value, keeping its sign.
     */
    private static final long MIN_VISIBLE_NON_ZERO_DIFF = 1L;

    private final Image arrowIndicatorIcon;

    public PowerDiffWidget(GameFont labelFont, int powerIconSpine) {
        super(new Builder()
                .font(labelFont)
                .labelColor(Color.valueOf("#69605b"))
                .nameLabelKey(I18NKeys.POWER_ARENA.getKey())
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .loop(false));

        arrowIndicatorIcon = new Image();

        addSpine(powerIconSpine, 0.9f, 45f, -4f);
        addCountLabel();

        // The count cell expands and aligns right, which pushes the count and the arrow to the
        // right edge.
        countLabelCell.expandX().right();
        add(arrowIndicatorIcon).size(51, 42).spaceLeft(15f).padBottom(-2f);

        padRight(13);
    }

    public void setDiff(long difference) {
        long displayDiff = getDisplayDiff(difference);
        String diffText = formatDiff(displayDiff);
        // Example: setDiff(-250) shows "-" followed by formatPower(250), in red, with the down
        // arrow.
        if (displayDiff > 0){
            setCount("+" + diffText);
            getCountLabel().setColor(Color.valueOf("8ceb2f"));
            arrowIndicatorIcon.setDrawable(Resources.getDrawable("ui-stat-up"));
        } else if (displayDiff < 0){
            setCount("-" + diffText);
            getCountLabel().setColor(Color.valueOf("fd1e11"));
            arrowIndicatorIcon.setDrawable(Resources.getDrawable("ui-stat-down"));
        } else {
            setCount(diffText);
            getCountLabel().setColor(ColorLibrary.WHITE.getColor());
            // A null drawable hides the arrow, while its cell keeps the 51x42 size, so the layout
            // does not shift.
            arrowIndicatorIcon.setDrawable(null);
        }
    }

    private long getDisplayDiff(long difference) {
        if (difference == 0L) {
            return 0L;
        }
        // Math.abs(Long.MIN_VALUE) stays negative, so that input passes the next check and returns
        // -1.
        long absDifference = Math.abs(difference);
        if (absDifference < MIN_VISIBLE_NON_ZERO_DIFF) {
            return difference < 0L ? -1L : MIN_VISIBLE_NON_ZERO_DIFF;
        }
        return difference;
    }

    private String formatDiff(long value) {
        // Formats the absolute value, because setDiff adds the sign itself.
        return FightBalanceFormulas.formatPower(Math.abs(value));
    }
}
