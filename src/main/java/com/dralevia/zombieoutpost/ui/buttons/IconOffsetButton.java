/*
 * Builds an offset button whose front shows one icon, scaled to fit with 20 px of padding, and
 * lets the icon's drawable be swapped before or after building. The constructors store the style
 * and drawable before building because buildInner reads iconDrawable when it creates the image.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;

/**
 * Offset button with a single fitted icon. The icon exists only after build(), which calls
 * buildInner.
 */
public class IconOffsetButton extends OffsetButton {

    /**
     * Null until buildInner runs, which is why setIcon checks it.
     */
    protected Image icon;
    protected Cell<Image> iconCell;
    protected Drawable iconDrawable;

    public Image getIcon() {
        return icon;
    }

    public Cell<Image> getIconCell() {
        return iconCell;
    }

    public IconOffsetButton(Style style, String iconName) {
        this(true, style, iconName);
    }

    public IconOffsetButton(Style style, Drawable iconDrawable) {
        this(true, style, iconDrawable);
    }

    /**
     * Passing buildImmediately as false lets a subclass set its own fields first and call build
     * itself.
     */
    public IconOffsetButton(boolean buildImmediately, Style style, String iconName) {
        this(buildImmediately, style, Resources.getDrawable(iconName));
    }

    public IconOffsetButton(boolean buildImmediately, Style style, Drawable iconDrawable) {
        this.style = style;
        this.iconDrawable = iconDrawable;
        if (buildImmediately) {
            build(style);
        }
    }

    @Override
    protected void buildInner(Table frontTable) {
        icon = new Image(iconDrawable, Scaling.fit);
        // The cell is kept so its padding or size can be changed later through getIconCell.
        iconCell = frontTable.add(icon).grow().pad(20);
    }

    public void setIcon(Drawable drawable) {
        // Kept even before build, so a later buildInner starts with the new drawable.
        this.iconDrawable = drawable;
        if (icon != null) {
            icon.setDrawable(drawable);
        }
    }
}
