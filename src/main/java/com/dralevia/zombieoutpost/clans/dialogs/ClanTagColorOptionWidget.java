/*
 * Renders one selectable tag color as a rounded swatch filled with that color, with a dark border,
 * a small shine near the top-left corner and a checkmark overlay. Selection state lives entirely
 * in the checkmark's visibility. setSelected and setUnselected toggle it, and isSelected reads it
 * back, so there is no separate flag to keep in sync. matchesColor lets a container find the
 * swatch that stands for a given color.
 */
package com.dralevia.zombieoutpost.clans.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.Selectable;

public class ClanTagColorOptionWidget extends BorderedTable implements Selectable {
    /**
     * Negative padding pushes the checkmark past the bottom-right edge by 20% of the swatch size,
     * so it hangs over the corner. At the 106-pixel size used by the selection widget, that is
     * about 21 pixels out, with a checkmark about 64 pixels square.
     */
    private static final float CHECKMARK_PAD_WIDTH_PERCENT = -0.2F;
    private static final float CHECKMARK_PAD_HEIGHT_PERCENT = -0.2F;
    private static final float CHECKMARK_WIDTH_PERCENT = 0.6F;
    private static final float CHECKMARK_HEIGHT_PERCENT = 0.6F;

    private final ClanTagColorSelectedComponent selectedComponent;

    private final Color tagColor = new Color();

    public ClanTagColorOptionWidget(Color color) {
        // Copies the argument's components, so later changes to the caller's Color do not affect
        // this swatch.
        tagColor.set(color);
        setBackground(Squircle.SQUIRCLE_30.getDrawable(tagColor));
        setBorderDrawable(Squircle.SQUIRCLE_30_BORDER.getDrawable(Color.valueOf("#4a3427")));

        selectedComponent = new ClanTagColorSelectedComponent();
        selectedComponent.setVisible(false);
        UIUtils.wrap(selectedComponent, this).bottom().right()
                .width(Value.percentWidth(CHECKMARK_WIDTH_PERCENT, this))
                .height(Value.percentHeight(CHECKMARK_HEIGHT_PERCENT, this))
                .padRight(Value.percentWidth(CHECKMARK_PAD_WIDTH_PERCENT, this))
                .padBottom(Value.percentHeight(CHECKMARK_PAD_HEIGHT_PERCENT, this));

        Image shineImage = new Image(Resources.getDrawable("ui-main-screen-button-shine"), Scaling.fit);
        UIUtils.wrap(shineImage, this).size(19, 18).expand().top().left().padTop(13).padLeft(19);
    }

    /**
     * Returns the internal instance, not a copy.
     */
    public Color getTagColor() {
        return tagColor;
    }

    /**
     * Compares the packed 8-bit-per-channel form, so two colors whose float components round to
     * the same bytes count as equal. Null never matches.
     */
    public boolean matchesColor(Color otherColor) {
        if (otherColor == null) return false;
        return tagColor.toIntBits() == otherColor.toIntBits();
    }

    @Override
    public void setSelected() {
        selectedComponent.setVisible(true);
    }

    @Override
    public void setUnselected() {
        selectedComponent.setVisible(false);
    }

    @Override
    public boolean isSelected() {
        return selectedComponent.isVisible();
    }
}
