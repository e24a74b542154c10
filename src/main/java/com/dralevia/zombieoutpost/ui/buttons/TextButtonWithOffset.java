/*
 * Deprecated offset button holding one bold label whose color follows the enabled state. enable
 * and disable apply the matching stored color, and each color setter stores its color but applies
 * it at once only when the button is already in that state.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

@Deprecated
public class TextButtonWithOffset extends ButtonWithOffset {


    /**
     * Both colors start white, so disabling changes nothing visible until setDisabledTextColor is
     * called.
     */
    protected Color enabledTextColor = ColorLibrary.WHITE.getColor();
    protected Color disabledTextColor = ColorLibrary.WHITE.getColor();

    private final Label label;
    private final Cell<Label> labelCell;

    public Label getLabel() {
        return label;
    }

    public Cell<Label> getLabelCell() {
        return labelCell;
    }

    public TextButtonWithOffset(FontSize fontSize) {

        // constructButton is a hook that subclasses can override to supply a different label; the
        // result gets 30 px padding and 40 px at the bottom.
        label = constructButton(fontSize);
        labelCell = content.add(label).pad(30).padBottom(40);
    }

    public TextButtonWithOffset() {
        this(FontSize.SIZE_40);
    }

    /**
     * The label starts in the enabled color, since field initializers run before the constructor
     * body.
     */
    protected Label constructButton(FontSize fontSize) {
        return Labels.make(fontSize, FontType.BOLD, enabledTextColor);
    }

    public void setEnabledTextColor(Color enabledTextColor) {
        this.enabledTextColor = enabledTextColor;
        if (enabled) {
            label.setColor(enabledTextColor);
        }
    }

    public void setDisabledTextColor(Color disabledTextColor) {
        this.disabledTextColor = disabledTextColor;
        if (isDisabled()) {
            label.setColor(disabledTextColor);
        }
    }


    public void setText(CharSequence text) {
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
