/*
 * Summarizes a fighter from a stat map: a power counter on a dark backdrop and, below it, badges
 * for the fighter's largest positive misc stats. setData drives both parts. It computes power from
 * the map, compares it with the power MissionsManager computes without arguments, and then
 * rebuilds the badge row. The two badge objects are built once and added back on each update. The
 * sorted stat list lives in one static array shared by every instance and is refilled with pooled
 * pairs on each call.
 */
package com.dralevia.zombieoutpost.ui.widgets.fight;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;

public class FighterShortInfoWidget extends Table {

    private final NameSpineCountWidget powerWidget;

    /**
     * The constructor creates two badges, which caps the row at two stats.
     */
    private final Array<StatBadge>  statBadges;
    private final Table statBadgeContainer;

    /**
     * Because this array is static, all instances share it; the array returned by
     * fillSortedMiscStats stays valid only until the next call from any instance.
     */
    private static final Array<MissionsManager.StatValuePair> pairArray = new Array<>();

    public FighterShortInfoWidget() {
        powerWidget = new NameSpineCountWidget.Builder()
                .font(GameFont.BOLD_32)
                .labelColor(Color.valueOf("#48403d"))
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .loop(false)
                .build()
                .addSpine(80, 0.9f, 10, -5)
                .addCountLabel();

        powerWidget.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("00000094")));
        powerWidget.pad(10, 60, 0, 60);

        statBadges = new Array<>();
        statBadges.add(constructTopStatWidget(Color.valueOf("#43a6f2"), Color.valueOf("#2e8bd3")));
        statBadges.add(constructTopStatWidget(Color.valueOf("#b792c9"), Color.valueOf("#836194")));
        statBadgeContainer = constructStrongStatSegment();

        add(powerWidget).grow();

        row();

        add(statBadgeContainer).grow().spaceTop(24);
    }


    private Table constructStrongStatSegment () {
        Table table = new Table();
        // this will be filled with badges
        table.defaults().height(62);
        return table;
    }

    private StatBadge constructTopStatWidget (Color colorBorder, Color colorFill) {
        return new StatBadge(colorBorder, colorFill);
    }

    public void setData (ObjectFloatMap<MStat> stats) {
        updatePowerWidget(stats);
        updateTopStats(stats);
    }

    /**
     * The counter turns red when the map's power is above the no-argument power, and green when it
     * is equal or lower; for example, 1500 against 1200 shows red.
     */
    private void updatePowerWidget (ObjectFloatMap<MStat> stats) {
        float power = MissionsManager.calculatePower();
        float calculatedPower = MissionsManager.calculatePower(stats);

        powerWidget.setCount(MiscUtils.numberToAbbreviation((int) calculatedPower).toString());

        if (calculatedPower > power) {
            powerWidget.setCountLabelColor(Color.valueOf("#fd6c67"));
        } else {
            powerWidget.setCountLabelColor(Color.valueOf("#519f4f"));
        }
    }

    private void updateTopStats (ObjectFloatMap<MStat> stats) {
        // Clearing the children keeps the badge objects, so the same two can be added back below
        // with new data; an empty result leaves the row empty.
        statBadgeContainer.clearChildren();

        // positive misc stats, sorted
        Array<MissionsManager.StatValuePair> strongestStats = fillSortedMiscStats(stats);
        if (strongestStats.isEmpty()) return;

        // only as many as there are badges
        for (int i = 0; i < Math.min(statBadges.size, strongestStats.size); i++) {
            StatBadge statBadge = statBadges.get(i);

            MissionsManager.StatValuePair statValuePair = strongestStats.get(i);

            // set the data
            statBadge.setData(statValuePair.getStat(), statValuePair.getValue());
            // uniform gives every badge cell the same size.
            statBadgeContainer.add(statBadge).height(60).uniform();
        }
    }

    private static Array<MissionsManager.StatValuePair> fillSortedMiscStats (ObjectFloatMap<MStat> stats) {
        // Pairs from the previous call go back to the pool before the array is cleared, so they
        // are reused instead of left allocated.
        for (MissionsManager.StatValuePair pair : pairArray) {
            Pools.free(pair);
        }
        pairArray.clear();

        for (ObjectFloatMap.Entry<MStat> statEntry : stats) {
            MStat stat = statEntry.key;
            if (stat.getStatType()!= MStat.StatType.MISC_STAT) continue;
            float statValue = statEntry.value;
            if (statValue <= 0) continue;
            MissionsManager.StatValuePair pair = Pools.obtain(MissionsManager.StatValuePair.class);
            pair.setStat(stat);
            pair.setValue(statValue);
            pairArray.add(pair);
        }

        // The order follows StatValuePair's own comparison, and updateTopStats takes the first
        // entries as the strongest.
        pairArray.sort();

        return pairArray;
    }


}
