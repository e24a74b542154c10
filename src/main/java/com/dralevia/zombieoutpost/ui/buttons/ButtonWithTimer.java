/*
 * Stacks an IconButton above a small rounded, semi-transparent dark panel that holds a bold timer
 * label, with a 10-unit gap between them.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;

public class ButtonWithTimer extends Table {

    protected final IconButton iconButton;
    protected final ILabel timerLabel;

    public IconButton getIconButton() {
        return iconButton;
    }

    public ButtonWithTimer() {
        iconButton = new IconButton();
        timerLabel = Labels.make(GameFont.BOLD_22);

        Table aux = new Table();
        aux.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#00000099")));
        // The label gets 7 units of padding vertically and 15 horizontally inside the dark panel.
        aux.add(timerLabel).pad(7f).padLeft(15f).padRight(15f);

        add(iconButton).grow();
        row();
        add(aux).spaceTop(10f);
    }
}
