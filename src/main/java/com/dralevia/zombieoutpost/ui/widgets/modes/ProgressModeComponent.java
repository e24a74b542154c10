/*
 * Shows a centered title above a fixed 266 by 72 rounded panel holding a progress label; setData
 * replaces that text as given, with no formatting.
 */
package com.dralevia.zombieoutpost.ui.widgets.modes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class ProgressModeComponent extends Table {
    private final ILabel progress;

    public ProgressModeComponent() {
        // The no-argument form uses the PROGRESS key as the title text.
        this(I18NKeys.PROGRESS.getKey());
    }

    public ProgressModeComponent(String text) {
        ILabel title = Labels.make(GameFont.BOLD_16, Color.valueOf("#f4e7de"), text);
        title.setAlignment(Align.center);

        // Created with no text, so the panel stays empty until setData is first called.
        progress = Labels.make(GameFont.STROKED_32, Color.valueOf("#f4e7de"));

        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000033")));
        table.add(progress).center().padBottom(3f);

        add(title).expand().left();
        row();
        add(table).width(266f).height(72f).spaceTop(5f);
    }

    public void setData(String value) {
        progress.setText(value);
    }
}
