/*
 * Places the value and description labels side by side in one row, the value at a fixed 230 width
 * and the description taking the rest.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.dralevia.zombieoutpost.localization.GameFont;

public class CompactBoosterDetailRow extends BoosterDetailRow {
    public CompactBoosterDetailRow() {
        super(GameFont.BOLD_28, GameFont.BOLD_28);

        padLeft(10f).padRight(10f).defaults().space(10f);

        add(valueLabel).width(230f).padLeft(10f);
        add(infolabel).growX();
    }
}
