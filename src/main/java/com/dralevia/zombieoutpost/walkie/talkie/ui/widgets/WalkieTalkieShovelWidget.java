/*
 * Draws the loot-shovel currency icon with a green, stroked count label layered on top of it,
 * shown as "x" followed by the count.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;

public class WalkieTalkieShovelWidget extends Table {
    private final ILabel countLabel;

    public WalkieTalkieShovelWidget() {
        Image shovelImage = new Image(CustomCurrency.LOOT_SHOVEL.getDrawable(), Scaling.fit);

        countLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#8dec2f"));

        Table overlay = new Table();
        overlay.add(shovelImage).size(120);
        overlay.row();

        Table countTable = new Table();
        // The count table is added as a plain child rather than a cell, and filling its parent
        // lets it sit over the 120-size shovel image with the label centered, instead of taking a
        // row of its own.
        countTable.setFillParent(true);
        countTable.add(countLabel);
        overlay.addActor(countTable);

        add(overlay);
    }

    /**
     * The count is not range-checked, so 0 shows "x0" and -3 shows "x-3".
     */
    public void setCount(int count) {
        countLabel.setText("x" + count);
    }
}
