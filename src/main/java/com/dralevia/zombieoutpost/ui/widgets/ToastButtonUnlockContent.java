/*
 * A padded toast body with an optional title above a centered message label. The title cell starts
 * empty. setText keeps it empty and shows only the message, while setTitleAndText puts the title
 * in with a 6-pixel gap. Both pack the table so its size follows the new text.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class ToastButtonUnlockContent extends Table {

    private final ILabel titleLabel;
    private final ILabel buttonUnlockLevelLabel;
    private final Cell<ILabel> titleLabelCell;

    public ToastButtonUnlockContent() {
        defaults().growX().center();

        titleLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.OUTER_SPACE.getColor());
        titleLabel.setAlignment(Align.center);
        buttonUnlockLevelLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.OUTER_SPACE.getColor());
        buttonUnlockLevelLabel.setAlignment(Align.center);


        pad(20, 45, 25, 45);
        titleLabelCell = add();
        row();
        // The negative bottom pad lets the message sit 3 pixels into the table's 25-pixel bottom
        // padding.
        add(buttonUnlockLevelLabel).padBottom(-3);
    }

    public void setText(CharSequence text) {
        setText(text, ColorLibrary.OUTER_SPACE.getColor());
    }

    public void setText(CharSequence text, Color color) {
        // Clearing the actor and its pad removes the title height and gap left by an earlier
        // setTitleAndText call.
        titleLabelCell.setActor(null).padBottom(0);
        buttonUnlockLevelLabel.setText(text);
        buttonUnlockLevelLabel.setColor(color);

        pack();
    }

    public void setTitleAndText(CharSequence title, CharSequence text) {
        titleLabel.setText(title);
        titleLabelCell.setActor(titleLabel).padBottom(6);
        buttonUnlockLevelLabel.setText(text);
        // A message under a title always uses BASIC_BTN_STROKE; only setText takes a color
        // argument.
        buttonUnlockLevelLabel.setColor(ColorLibrary.BASIC_BTN_STROKE.getColor());

        pack();
    }

    public ILabel getButtonUnlockLevelLabel() {
        return buttonUnlockLevelLabel;
    }
}
