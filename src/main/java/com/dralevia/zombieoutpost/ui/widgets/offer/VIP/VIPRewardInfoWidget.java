/*
 * Lays out one VIP perk as a row: an icon on a lilac panel rounded on the left, a wrapping name
 * label in the middle and a large stroked value on the right. setData fills all three parts, while
 * setCount changes only the value text.
 */
package com.dralevia.zombieoutpost.ui.widgets.offer.VIP;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class VIPRewardInfoWidget extends Table {

    private final Image icon;
    private final ILabel nameLabel;
    private final ILabel valueLabel;

    public VIPRewardInfoWidget() {
        icon = new Image();
        icon.setScaling(Scaling.fit);
        nameLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#49403d"));
        nameLabel.setWrap(true);
        valueLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());

        Table iconTable = new Table();
        iconTable.setBackground(Squircle.SQUIRCLE_35_LEFT.getDrawable(Color.valueOf("#b792c9")));
        // The icon fits within a preferred height of 84, with extra top padding, and stretches
        // across the 180-wide panel.
        iconTable.add(icon).padTop(16).padBottom(12).growX().prefHeight(84);

        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));

        // The right pad keeps the value label 50 units in from the widget's rounded right edge.
        padRight(50);
        add(iconTable).width(180).growY();
        // The name takes all spare width and wraps, so long names grow the row's height instead of
        // pushing the value out.
        add(nameLabel).growX().spaceLeft(27).padTop(5).padBottom(5);
        add(valueLabel).padBottom(10).spaceLeft(10);
    }

    public void setData(Drawable icon, CharSequence name, CharSequence value) {
        this.icon.setDrawable(icon);
        nameLabel.setText(name);
        valueLabel.setText(value);
    }

    /**
     * Updates only the value text, leaving the icon and name as set by setData.
     */
    public void setCount(String value) {
        valueLabel.setText(value);
    }
}
