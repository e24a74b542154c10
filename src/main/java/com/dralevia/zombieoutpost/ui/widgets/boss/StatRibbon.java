/*
 * Ribbon on a blue stat background holding one bold white label, which grows to fill it and shows
 * a mission stat's title in upper case.
 */
package com.dralevia.zombieoutpost.ui.widgets.boss;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

import java.util.Locale;

public class StatRibbon extends Table {

    private final ILabel statName;

    public StatRibbon() {
        setBackground(Resources.getDrawable("ui-missions-blue-stat-bg"));

        statName = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.WHITE.getColor());

        // Bottom padding of 15 and side padding of 50 keep the text off the ribbon's edges.
        add(statName).grow().padBottom(15).padLeft(50).padRight(50);
    }

    public void setStat(MStat mStat) {
        // Locale.ENGLISH fixes the case mapping, so a device locale such as Turkish can't turn i
        // into a dotted capital.
        String title = mStat.getTitle().toUpperCase(Locale.ENGLISH);
        statName.setText(title);
    }
}
