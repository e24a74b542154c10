/*
 * Extends an icon button with a white text label: the constructor builds the label from the given
 * font and text, centres the text inside it (alignment value 1), wraps it into this button with
 * horizontal growth and the caller's cell alignment, and keeps that cell so its layout can be
 * changed later.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import lombok.Builder;

public class IconTextButton extends IconButton {

    private Cell<ILabel> labelCell;

    public Cell<ILabel> getLabelCell () {
        return labelCell;
    }

    public static IconTextButtonBuilder builder () {
        return new IconTextButtonBuilder();
    }

    @Builder
    public IconTextButton (Drawable drawable, String text, GameFont font, int align, Runnable onClick) {
        super (drawable);
        ILabel label = Labels.make(font, ColorLibrary.WHITE.getColor(), text);
        label.setAlignment(1);
        labelCell = UIUtils.wrap(label, this).growX().align(align);
        setOnClick(onClick);
    }
}
