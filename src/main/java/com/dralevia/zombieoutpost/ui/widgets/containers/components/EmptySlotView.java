/*
 * Shows an empty gear slot as a slot background with the slot's own icon centred at half the
 * table's width and height, fetched from the slot with a translucent color. When the slot reports
 * a skin, a badge background is also placed in the top-left corner.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.ui.UIUtils;

public class EmptySlotView extends Table {

    private final Image icon;

    public EmptySlotView(MilitarySlot slot) {
        icon = new Image();
        icon.setScaling(Scaling.fit);

        setBackground(Resources.getDrawable("ui-skin-empty-gear-slot"));
        add(icon).size(Value.percentWidth(0.5f, this), Value.percentHeight(0.5f, this));

        setSlot(slot);

        if(slot.hasSkin()) {
            addSkinIndicator();
        }
    }

    private void setSlot(MilitarySlot slot) {
        // #00000033 is black with alpha 0x33, about 20 percent, and is passed to getIcon as the
        // icon's color.
        Color slotColor = Color.valueOf("#00000033");
        Drawable iconDrawable = slot.getIcon(slotColor);
        icon.setDrawable(iconDrawable);
    }

    private void addSkinIndicator() {
        Image skinBadgeBackground = new Image(Resources.getDrawable("ui-skin-empty-gear-slot-tier-bg"));
        // Width follows 60 percent of this table, height stays a fixed 60, and the negative top
        // pad of 9 lifts the badge above the top edge.
        UIUtils.wrap(skinBadgeBackground, this).top().left()
                .width(Value.percentWidth(0.6f, this))
                .height(60)
                .padTop(-9);
    }
}
