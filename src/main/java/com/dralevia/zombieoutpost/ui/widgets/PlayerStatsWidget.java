/*
 * Shows a fixed set of nine combat stats in a grid of stat widgets, next to a button that opens a
 * detailed stats dialog. The constructor builds one widget per stat and indexes them by stat.
 * updateFrom then writes the summed values into those widgets and keeps the map so the button can
 * hand it to the dialog. Stats whose value is zero or missing are drawn at half opacity.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.StatsDetailedInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.missions.StatWidget;

public class PlayerStatsWidget extends Table {
    /**
     * Sets both which stats are shown and their order. initStats and updateFrom both iterate this
     * list, so a stat listed here gets a widget and a value, and a stat left out is ignored even
     * if the summed map holds it.
     */
    public static final Array<MStat> STATS_TO_DISPLAY = new Array<>();

    static {
        STATS_TO_DISPLAY.addAll(MStat.HP, MStat.ATK, MStat.DODGE, MStat.COMBO, MStat.CRIT, MStat.STUN, MStat.REGEN, MStat.LIFE_STEAL, MStat.POISON);
    }

    private Table content;
    private PressableTable miscStatsButton;
    protected ObjectMap<MStat, StatWidget> statWidgetsMap;
    protected ObjectFloatMap<MStat> summedPlayerStats;

    public PlayerStatsWidget(GameFont gameFont) {
        this.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#AE9E91")));

        this.content = new Table();
        this.content.padLeft(27).padRight(22);

        initStats(this.content, gameFont);

        final Image image = new Image(Resources.getDrawable("ui-looting-stats-icon"), Scaling.fit);
        this.miscStatsButton = new PressableTable();
        this.miscStatsButton.setBackground(Resources.getDrawable("ui-stats-info-button"));
        this.miscStatsButton.add(image).size(65f).padBottom(5f);

        this.miscStatsButton.setOnClick(() -> {
            final StatsDetailedInfoDialog dialog = DialogManager.show(StatsDetailedInfoDialog.class);
            // Hands over whatever map the last updateFrom call stored; before any update the field
            // is null.
            dialog.setData(this.summedPlayerStats, this.summedPlayerStats);
        });

        this.pad(20);

        add(this.content).grow();
        add(this.miscStatsButton).size(107, 115).expand();
    }

    protected void initStats(Table outerTable, GameFont gameFont) {

        statWidgetsMap = new ObjectMap<>();
        final WidgetsContainer<StatWidget> statsContainer = new WidgetsContainer<>(350, 40, 3, 25, 40);
        for (MStat stat : STATS_TO_DISPLAY) {

            final StatWidget statWidget = StatWidget.MAKE(gameFont);
            statWidget.getTextLabelCell().width(200);
            statsContainer.add(statWidget);

            // This map needs a widget for every stat in STATS_TO_DISPLAY, because updateFrom looks
            // each one up and uses it directly.
            statWidgetsMap.put(stat, statWidget);
        }

        outerTable.add(statsContainer);
    }

    public void updateFrom(ObjectFloatMap<MStat> summedPlayerStats) {
        // The map is stored by reference, not copied, so later changes to it also show up in the
        // dialog.
        this.summedPlayerStats = summedPlayerStats;

        for (MStat stat : STATS_TO_DISPLAY) {
            // A stat absent from the map reads as 0 and is dimmed below.
            final float value = summedPlayerStats.get(stat, 0);

            final StatWidget statWidget = statWidgetsMap.get(stat);
            statWidget.setStat(stat, value);

            ILabel valueLabel = statWidget.getValueLabel();

            // Both branches set the alpha because the widgets are reused across updates. A stat
            // that goes from 0 to a nonzero value has to be restored to full opacity.
            if (value == 0) {
                valueLabel.getColor().a = 0.5f;
            } else {
                valueLabel.getColor().a = 1f;
            }
        }
    }
}
