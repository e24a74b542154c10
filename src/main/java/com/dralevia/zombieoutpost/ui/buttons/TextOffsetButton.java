/*
 * Offset button with a single label. The font and text are stored first, because build calls
 * buildInner and constructLabel reads both. Passing callBuild false defers building so a subclass
 * can finish setup and build later. The text and font setters check for a null label so they work
 * before building, but the color, state and wrap methods need the label to exist. Label color
 * follows both real and visual enabled state.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Font;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;

public class TextOffsetButton extends OffsetButton {

    protected ILabel label;
    protected Cell<ILabel> labelCell;

    protected CharSequence text;
    protected Font font;
    /**
     * Enabled labels default to white and disabled ones to dark grey.
     */
    private Color enabledLabelColor = Color.WHITE;

    private Color disabledLabelColor = Color.valueOf("#4b4b4b");

    public ILabel getLabel() {
        return label;
    }

    public Cell<ILabel> getLabelCell() {
        return labelCell;
    }

    /**
     * Builds with whatever style, font and text the superclass setup left in place.
     */
    public TextOffsetButton(boolean callBuild) {
        super();
        if (callBuild) {
            build(style);
        }
    }

    public TextOffsetButton(boolean callBuild, Style style, GameFont font, String text) {
        // Assigned before build, because constructLabel reads font and text.
        this.style = style;
        this.font = font;
        this.text = text;

        if (callBuild) {
            build(style);
        }
    }

    public Color getDisabledLabelColor() {
        return disabledLabelColor;
    }

    public TextOffsetButton(Style style, GameFont font, String text) {
        this(true, style, font, text);
    }

    public TextOffsetButton(Style style, GameFont font) {
        // An empty string keeps the label non-null-text until setText is called.
        this(true, style, font, "");
    }

    @Override
    protected  void buildInner(Table sub) {
        // A new label is created on each build and its cell is kept for later wrap calls.
        constructLabel();
        labelCell = sub.add(this.label).expand().center().pad(20).padLeft(30).padRight(30);
    }

    public void constructLabel() {
        label = Labels.make(font, text);
    }

    public void setFont(Font font) {
        this.font = font;
        if (label != null) {
            // Restyles an existing label by looking up the label style for the font's name.
            label.setStyle(API.get(Resources.class).getLabelStyle(font.getFontName()));
        }
    }

    /**
     * Makes the label's enabled color match the style's enabled border color.
     */
    public void setTextColorAsBackground() {
        setEnabledLabelColor(getStyle().getEnabledBorderColor());
    }

    public void setText(String text) {
        this.text = text;
        if (label != null) {
            label.setText(text);
        }
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (label != null) {
            label.setText(text);
        }
    }

    @Override
    public void disable() {
        super.disable();
        label.setColor(disabledLabelColor);
    }

    @Override
    public void enable() {
        super.enable();
        label.setColor(enabledLabelColor);
    }

    /**
     * The visual variants recolor the label just as disable and enable do.
     */
    @Override
    public void visuallyDisable() {
        super.visuallyDisable();
        label.setColor(disabledLabelColor);
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();
        label.setColor(enabledLabelColor);
    }

    /**
     * Wrapping needs a fixed cell width for line breaks to happen.
     */
    public void wrapText(float width, int alignment) {
        label.setWrap(true);
        label.setAlignment(alignment);
        labelCell.width(width);
    }

    public void setEnabledLabelColor(Color enabledLabelColor) {
        this.enabledLabelColor = enabledLabelColor;
        if (isEnabled()){
            label.setColor(enabledLabelColor);
        }
    }

    public void setDisabledLabelColor(Color disabledLabelColor) {
        this.disabledLabelColor = disabledLabelColor;
        if (isDisabled()){
            label.setColor(disabledLabelColor);
        }
    }

    public void wrap() {
        wrap(Align.center, 0);
    }

    public void wrap(int lr) {
        wrap(Align.center, lr);
    }

    /**
     * Grows the cell horizontally and replaces the 30 px side padding from buildInner with lr on
     * each side; wrap() uses 0.
     */
    public void wrap(int align, int lr) {
        label.setAlignment(align);
        labelCell.growX();
        labelCell.padLeft(lr).padRight(lr);
    }
}
