/*
 * Shows a fighter's largest MISC_STAT contributions as a row of percent labels on a translucent
 * rounded background. The constructor builds a fixed pool of showAmount labels once. Each setData
 * call re-sorts the stats, rewrites the text of the first labels in the pool and puts them back
 * into the table.
 */
package com.dralevia.zombieoutpost.ui.pages.missions.fightinfo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class FighterTopStatsWidget extends Table {

    private final int showAmount;
    private final Array<MStat> sorter = new Array<>();
    private final Array<ILabel> statLabels = new Array<>();

    public FighterTopStatsWidget(GameFont font, int showAmount) {
        this.showAmount = showAmount;

        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000033")));
        // Labels are made once and reused by every setData call, so a stat shown earlier loses its
        // old text when the next call overwrites it.
        for (int i = 0; i < showAmount; i++) {
            ILabel label = Labels.make(font, ColorLibrary.WHITE.getColor());
            statLabels.add(label);
        }
        padLeft(68f).padRight(68f);
        defaults().space(60f);
    }

    public void setData(ObjectFloatMap<MStat> contributions) {
        clearChildren();

        sorter.clear();
        for (ObjectFloatMap.Entry<MStat> entry : contributions) {
            if (entry.key.getStatType() == MStat.StatType.MISC_STAT) {
                sorter.add(entry.key);
            }
        }
        // Sorts from largest to smallest by comparing o2 before o1; stats with equal values keep
        // no guaranteed order.
        sorter.sort((o1, o2) -> Float.compare(contributions.get(o2, 0f), contributions.get(o1, 0f)));

        // With showAmount 3 and five misc stats, only the top three are shown; with two misc
        // stats, only two labels are added and the third stays out of the table.
        int limit = Math.min(showAmount, sorter.size);
        for (int i = 0; i < limit; i++) {
            MStat stat = sorter.get(i);
            float value = contributions.get(stat, 0f);
            ILabel label = statLabels.get(i);
            label.setText(MiscUtils.append(API.get(Localization.class).getTranslatedKey(stat.getTitle()), " : ", MiscUtils.formatPercent(value, true, false)));
            add(label).expandX();
        }
    }
}
