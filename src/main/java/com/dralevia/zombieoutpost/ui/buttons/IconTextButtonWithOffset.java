/*
 * Builds a button whose content row holds an icon fixed at 100 units followed by a bold label, and
 * recolors the label when the button is enabled or disabled. The two color fields are applied by
 * enable and disable. Each setter applies its new color at once only when the button is already in
 * the matching state; otherwise the color waits for the next state change.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

@Deprecated
public class IconTextButtonWithOffset extends ButtonWithOffset {

    public Label getLabel() {
        return label;
    }

    public Image getIcon() {
        return icon;
    }

    /**
     * Both colors default to white, so enabling or disabling shows no change until a setter
     * supplies a different color. Field initializers run before the constructor body, so the label
     * is created with the enabled color.
     */
    protected Color enabledTextColor = ColorLibrary.WHITE.getColor();
    protected Color disabledTextColor = ColorLibrary.WHITE.getColor();

    private final Label label;

    private final Image icon;
    private final Cell<Image> iconCell;


    public Cell<Image> getIconCell() {
        return iconCell;
    }

    public IconTextButtonWithOffset(FontSize fontSize, Drawable iconTexture) {
        label = Labels.make(fontSize, FontType.BOLD, enabledTextColor);

        icon = new Image(iconTexture, Scaling.fit);

        // The icon cell is kept so callers can resize or pad the icon after construction through
        // getIconCell; the label cell is not kept.
        iconCell = content.add(icon).size(100);
        content.add(label).pad(30).padBottom(40);
    }

    public void setEnabledTextColor(Color enabledTextColor) {
        this.enabledTextColor = enabledTextColor;
        // While the inherited enabled flag is false, only the stored color changes, and enable
        // applies it later.
        if(enabled)
            label.setColor(enabledTextColor);
    }

    public void setDisabledTextColor(Color disabledTextColor) {
        this.disabledTextColor = disabledTextColor;
        // While enabled, the new color is only stored until disable runs.
        if(isDisabled())
            label.setColor(disabledTextColor);
    }

    public void setText(String text) {
        label.setText(text);
    }

    @Override
    public void enable() {
        super.enable();
        label.setColor(enabledTextColor);
    }

    @Override
    public void disable() {
        super.disable();
        label.setColor(disabledTextColor);
    }
}
