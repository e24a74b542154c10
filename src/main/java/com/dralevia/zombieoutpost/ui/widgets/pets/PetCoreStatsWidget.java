/*
 * Lists a pet's core stats in a stacked card with three rows: HP, attack and one extra stat. The
 * constructor builds three identical StatWidgets that use the caller's font for both title and
 * value. Each has a 200-wide text column so the values line up across rows. setPet then fills the
 * rows from an MPetItem: HP and ATK come from balance formulas for the pet's config and level, and
 * the extra row comes from its first predetermined stat.
 */
package com.dralevia.zombieoutpost.ui.widgets.pets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.widgets.missions.StatWidget;

public class PetCoreStatsWidget extends Table {

    private StatWidget hpWidget;
    private StatWidget atkWidget;
    private StatWidget additionalWidget;

    public PetCoreStatsWidget(GameFont titleFont) {
        setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#bebab7")));

        hpWidget = StatWidget.MAKE(titleFont, titleFont, ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor());
        // Every row gets the same fixed text width, so the value columns start at the same x.
        hpWidget.getTextLabelCell().width(200);

        atkWidget = StatWidget.MAKE(titleFont, titleFont, ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor());
        atkWidget.getTextLabelCell().width(200);

        additionalWidget = StatWidget.MAKE(titleFont, titleFont, ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor());
        additionalWidget.getTextLabelCell().width(200);

        // The top padding is only 2 while the bottom is 10. The spaceTop of 17 only separates
        // rows, because libGDX ignores cell spacing at the table's edges.
        pad(2f, 25, 10, 25);
        defaults().spaceTop(17);

        add(hpWidget).growX();
        row();
        add(atkWidget).growX();
        row();
        add(additionalWidget).growX();
    }

    public void setPet(MPetItem pet) {
        // Only the first predetermined stat is shown.
        MStat predeterminedStat = pet.getPreDeterminedStats().first();
        // The extra row uses the pet's active value for that stat, or 0 when the active stats have
        // no entry for it.
        additionalWidget.setStat(predeterminedStat, pet.getActiveStats().get(predeterminedStat, 0f));

        // Unlike the extra row, HP and ATK are computed from the config and level rather than read
        // from the active stats.
        float baseHP = MissionBalance.Pets.getTotalHP(pet.getConfig(), pet.getLevel());
        float baseATK = MissionBalance.Pets.getTotalATK(pet.getConfig(), pet.getLevel());

        hpWidget.setStat(MStat.HP, baseHP);
        atkWidget.setStat(MStat.ATK, baseATK);
    }
}
