/*
 * Shows a small item icon on a white rounded tile, with a shine layer behind the icon and a
 * fixed-colour border on top. The shine is tinted with a rarity style's border colour, given
 * directly or taken from a gear item's rarity.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.missions.MMilitaryGearItem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearRarityStyle;

public class MiniIconWidget extends Table {

    private final Image border;
    private final Image shine;
    private final Image icon;
    private final Table iconWrapper;

    public MiniIconWidget() {
        setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()));

        border = new Image(Squircle.getBorder(25, ColorLibrary.HORSES.getColor()));
        shine = new Image(Resources.getDrawable("ui/ui-offer-shine"));
        icon = new Image();
        icon.setScaling(Scaling.fit);
        icon.setOrigin(Align.center);
        iconWrapper = new Table();
        iconWrapper.add(icon);

        // Children draw in the order they are added, so the shine sits behind the icon cell and
        // the border, added last, covers both.
        addActor(shine);
        add(iconWrapper).pad(15);
        addActor(border);

    }


    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // Shine and border are free actors outside the table layout, so they are stretched to the
        // widget's size here by hand.
        shine.setSize(getWidth(), getHeight());
        border.setSize(getWidth(), getHeight());
        iconWrapper.setSize(getWidth(), getHeight());

        MiscUtils.pulseActor(iconWrapper, 0.1f, 0.8f);

    }


    public void setIcon(Drawable drawable) {
        icon.setDrawable(drawable);
    }

    public void setRarity(MilitaryGearRarityStyle style) {
        Color borderColor = style.getBorderColor();
        shine.setColor(borderColor);
    }


    public void setItem(MMilitaryGearItem gearItem) {
        setIcon(gearItem.getIcon());
        // Only the shine is tinted; the border keeps the colour it was given in the constructor.
        shine.setColor(gearItem.getRarity().getStyle().getBorderColor());
    }
}
