/*
 * Stacks a colored title label above a content table fixed at a height of 52, which subclasses
 * fill through the protected content field; both rows stretch across the width.
 */
package com.dralevia.zombieoutpost.ui.widgets.modes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;

public class ModeComponent extends Table {

    protected final Table content;

    public ModeComponent(String title, Color color) {
        ILabel titleLabel = Labels.make(GameFont.BOLD_20, color, title);

        content = new Table();

        defaults().left().growX();
        add(titleLabel).left().padLeft(10);
        row();
        add(content).spaceTop(10).height(52);
    }
}
