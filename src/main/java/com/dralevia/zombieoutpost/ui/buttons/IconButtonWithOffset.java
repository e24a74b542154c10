/*
 * Deprecated offset button holding one icon that swaps between an enabled drawable and a disabled
 * drawable. enable and disable switch the drawable after the base state change. The setters update
 * the image at once only when the button is in the matching state; otherwise the new drawable
 * appears at the next state switch.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

@Deprecated
public class IconButtonWithOffset extends ButtonWithOffset {

    private final Image icon;
    private final Cell<Image> iconCell;
    private Drawable enabledIconDrawable;
    private Drawable disabledIconDrawable;

    public Image getIcon() {
        return icon;
    }

    public Cell<Image> getIconCell() {
        return iconCell;
    }


    public IconButtonWithOffset(Drawable drawable) {
        // Uses the same drawable for both states, so enabling or disabling leaves the icon
        // unchanged.
        this(drawable, drawable);
    }

    public IconButtonWithOffset(Drawable enabledIconDrawable, Drawable disabledIconDrawable) {
        this.enabledIconDrawable = enabledIconDrawable;
        this.disabledIconDrawable = disabledIconDrawable;
        icon = new Image(enabledIconDrawable, Scaling.fit);
        // content comes from ButtonWithOffset; the icon gets a fixed 120 size and 30 padding,
        // which setPadding can change later.
        iconCell = content.add(icon).pad(30).size(120);
    }

    @Override
    public void enable() {
        super.enable();
        icon.setDrawable(enabledIconDrawable);
    }

    @Override
    public void disable() {
        super.disable();
        icon.setDrawable(disabledIconDrawable);
    }

    public void setEnabledIconDrawable(Drawable enabledIconDrawable) {
        this.enabledIconDrawable = enabledIconDrawable;
        if(isEnabled()) {
            icon.setDrawable(enabledIconDrawable);
        }
    }

    public void setDisabledIconDrawable(Drawable disabledIconDrawable) {
        this.disabledIconDrawable = disabledIconDrawable;
        if(isDisabled()) {
            icon.setDrawable(disabledIconDrawable);
        }
    }

    public void setPadding(int padding) {
        iconCell.pad(padding);
    }
}
