/*
 * Pressable reward tile that shows an icon with a bold, abbreviated count near its right edge. The
 * icon sits in the table's layout cell, while the count label is added as a free actor outside the
 * layout. Because of that, act places the label horizontally on every frame. setData sets the icon
 * and the count together.
 */
package com.dralevia.zombieoutpost.ui.widgets.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class RewardStackedWidget extends PressableTable {


    private final Image icon;
    private final ILabel count;

    public RewardStackedWidget() {
       // Defaults to a size 36 count in white.
       this(FontSize.SIZE_36, ColorLibrary.WHITE.getColor());
    }

    public RewardStackedWidget(FontSize fontSize, Color countColor) {
        this.icon = new Image();
        this.icon.setScaling(Scaling.fit);
        add(this.icon);
        this.count = Labels.make(fontSize, FontType.BOLD, countColor);
        this.count.setAlignment(Align.bottom);

        addActor(this.count);

    }

    public void setData(Drawable drawable, int amount) {
        setIcon(drawable);
        setCount(amount);

    }

    public void setIcon(Drawable drawable) {
        this.icon.setDrawable(drawable);
    }

    public void setCount(int amount) {
        // drop the decimal part of the abbreviation
        String s = MiscUtils.numberToAbbreviation(amount).toString().replaceAll("\\.(\\d+)", "");
        this.count.setText(s);

        // a single item shows no count
        this.count.setVisible(amount != 1);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The label is not laid out by the table, so its x is pinned 35 units left of the current
        // right edge on every frame and follows any resize.
        this.count.setX(getWidth() - 35);
    }
}
