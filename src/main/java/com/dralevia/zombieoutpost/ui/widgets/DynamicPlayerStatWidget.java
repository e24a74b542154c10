/*
 * Shows a player's stats in two side-by-side columns: a fixed column for HP, ATK and DEF, and a
 * column of three slots that updateFrom fills with other stats. Callers build the widget through
 * MAKE_FOR_PLAYER, which runs the private constructor and then sets the background; initStats
 * creates both columns and all their StatWidgets once, and later updates only reuse them. Each
 * updateFrom call sorts the positive non-main stats into the slots, fills any unused slots with
 * dimmed zero-value stats, and keeps the map so the optional expand arrow can show it in a
 * detailed dialog.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.StatsDetailedInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.missions.StatWidget;

public class DynamicPlayerStatWidget extends Table {

    /**
     * Number of dynamic slots initStats creates; updateFrom indexes dynamicStats from 0 up to this
     * value, so the slot count and this constant must stay equal.
     */
    private final int AMOUNT_PER_COLUMN = 3;


    /**
     * One widget per entry of mainShowables, keyed by stat; updateFrom sets each one directly from
     * the map, whatever its value.
     */
    private ObjectMap<MStat, StatWidget> mainStatMap;
    private Array<StatWidget> dynamicStats;
    /**
     * Scratch list of pooled stat/value pairs, rebuilt on every updateFrom and emptied back into
     * the pool before that call ends.
     */
    private Array<MissionsManager.StatValuePair> tempSorter;

    protected ObjectMap<MStat, StatWidget> statWidgetsMap;
    private static final Array<MStat> mainShowables = new Array<>();

    /**
     * The map last passed to updateFrom, held by reference and read when the expand arrow is
     * clicked; it is null until the first update.
     */
    protected ObjectFloatMap<MStat> summedPlayerStats;

    static {
        mainShowables.clear();
        mainShowables.add(MStat.HP, MStat.ATK, MStat.DEF);
    }

    /**
     * When false, slots that positive stats leave free are not touched, so they keep their
     * previous stat, now drawn at full opacity.
     */
    private boolean fillZeroStats = true;

    public void setFillZeroStats(boolean fillZeroStats) {
        this.fillZeroStats = fillZeroStats;
    }

    /**
     * Non-main stats whose value is zero or negative, in the map's iteration order; these are the
     * candidates for placeholder slots.
     */
    private final Array<MStat> zeroStatsCache;

    private DynamicPlayerStatWidget(GameFont font, GameFont furtherBold, boolean showExpand) {

        Table c = new Table();

        initStats(c, font, furtherBold);

        Image expandImage = new Image(Resources.getDrawable("ui-little-arrow-down"), Scaling.fit);
        expandImage.setColor(ColorLibrary.BLACK_COFFEE.getColor());

        PressableTable musicViz = new PressableTable();
        musicViz.add(expandImage).size(50f);
        // Reads summedPlayerStats when clicked, so the dialog always gets the latest map given to
        // updateFrom.
        musicViz.setOnClick(() -> {
            StatsDetailedInfoDialog dialog = DialogManager.show(StatsDetailedInfoDialog.class);
            dialog.setData(summedPlayerStats, summedPlayerStats);
        });

        add(c).grow();
        Table cc = new Table();
        cc.setFillParent(true);
        cc.add(musicViz).size(80).expand().right().bottom();

        // The arrow sits in a fill-parent overlay anchored bottom-right over the stats, and is
        // attached only when showExpand is set.
        if (showExpand) {
            addActor(cc);
        } else {
            removeActor(cc);
        }

        zeroStatsCache = new Array<>();
    }

    private void initStats(Table c, GameFont font, GameFont furtherBold) {
        statWidgetsMap = new ObjectMap<>();

        WidgetsContainer<StatWidget> mainStatsContainer = new WidgetsContainer<>(350, 40, 1, 25, 0);
        WidgetsContainer<StatWidget> dynamicStatsContainer = new WidgetsContainer<>(420, 40, 1, 25, 0);

        tempSorter = new Array<>();

        mainStatMap = new ObjectMap<>();
        dynamicStats = new Array<>();

        for (MStat mainShowable : mainShowables) {
            StatWidget milestoneStatWidget = StatWidget.MAKE(font, furtherBold);
            milestoneStatWidget.getValueLabelCell().padBottom(10f);
            mainStatsContainer.add(milestoneStatWidget);
            mainStatMap.put(mainShowable, milestoneStatWidget);
        }


        for (int i = 0; i < AMOUNT_PER_COLUMN; i++) {
            StatWidget milestoneStatWidget = StatWidget.MAKE(font, furtherBold);
            milestoneStatWidget.getValueLabelCell().padBottom(10f);
            dynamicStatsContainer.add(milestoneStatWidget);
            dynamicStats.add(milestoneStatWidget);
        }

        c.add(mainStatsContainer).expandX().left();
        c.add(dynamicStatsContainer).spaceLeft(30f).expandX().right();
    }

    public void updateFrom(ObjectFloatMap<com.dralevia.zombieoutpost.logic.missions.MStat> playerMStats) {
        // Undoes the half alpha set by the previous call, so slots that now hold real values are
        // drawn opaque again.
        resetTransparency();
        summedPlayerStats = playerMStats;
        tempSorter.clear();
        zeroStatsCache.clear();
        for (ObjectFloatMap.Entry<com.dralevia.zombieoutpost.logic.missions.MStat> playerMStat : playerMStats) {

            if (playerMStat.key.getStatType() == MStat.StatType.MAIN_STAT) {
                //skip over main stats
                continue;
            }

            // Only strictly positive values compete for slots; zero and negative values become
            // placeholder candidates instead.
            if (playerMStat.value > 0) {
                MissionsManager.StatValuePair obtain = Pools.obtain(MissionsManager.StatValuePair.class);
                obtain.setStat(playerMStat.key);
                obtain.setValue(playerMStat.value);

                tempSorter.add(obtain);
            } else {
                zeroStatsCache.add(playerMStat.key);
            }
        }

        int statsSet = 0;
        if (tempSorter.size > 0) {
            //we have some stats to fill up so we can do it internally
            tempSorter.sort();

            // Order comes from StatValuePair's own comparison; the first AMOUNT_PER_COLUMN pairs
            // get the slots and the rest are not shown.
            for (MissionsManager.StatValuePair statValuePair : tempSorter) {
                dynamicStats.get(statsSet).setStat(statValuePair.getStat(), statValuePair.getValue());
                statsSet++;

                if (statsSet == AMOUNT_PER_COLUMN) {
                    break;
                }
            }

            //time to free the stats
            for (MissionsManager.StatValuePair statValuePair : tempSorter) {
                // The stat and value were already handed to the widgets, so every pair, shown or
                // not, can go back to the pool.
                Pools.free(statValuePair);
            }
        }

        if (fillZeroStats && statsSet < AMOUNT_PER_COLUMN) {

            if (zeroStatsCache.size < AMOUNT_PER_COLUMN - statsSet) {
                // Three fallback stats top up the list, so every free slot gets one when too few
                // zero-valued stats were reported.
                for (MStat fallback : new MStat[]{MStat.COMBO, MStat.CRIT, MStat.DODGE}) {
                    // After this loop the cache holds all three fallbacks, so it has at least
                    // three entries and every index read below exists. Example: one positive stat
                    // and no zero stats leave two free slots; the cache becomes COMBO, CRIT, DODGE
                    // and the slots show COMBO and CRIT.
                    if (!zeroStatsCache.contains(fallback, true)) {
                        zeroStatsCache.add(fallback);
                    }
                }
            }

            //fill the rest of show stats with zeros
            for (int i = 0; i < AMOUNT_PER_COLUMN - statsSet; i++) {
                StatWidget uiDependentZeroStat = dynamicStats.get(statsSet + i);
                uiDependentZeroStat.setStat(zeroStatsCache.get(i), 0f, true);
                // Half alpha marks the slot as a placeholder until the next resetTransparency.
                uiDependentZeroStat.getColor().a = 0.5f;
            }
        }

        for (ObjectMap.Entry<MStat, StatWidget> mStatStatWidgetEntry : mainStatMap) {
            MStat stat = mStatStatWidgetEntry.key;
            StatWidget widget = mStatStatWidgetEntry.value;
            // A main stat missing from the map shows 0 rather than keeping its old value.
            widget.setStat(stat, playerMStats.get(stat, 0f));
        }
    }

    private void resetTransparency() {
        for (StatWidget dynamicStat : dynamicStats) {
            dynamicStat.getColor().a = 1;
        }
    }

    /**
     * Uses bold and stroked 24 fonts, and a rounded background tinted with the given color.
     */
    public static DynamicPlayerStatWidget MAKE_FOR_PLAYER(Color expandButtonColor, boolean showExpandable) {
        DynamicPlayerStatWidget dynamicPlayerStatWidget = new DynamicPlayerStatWidget(GameFont.BOLD_24, GameFont.STROKED_24, showExpandable);
        Squircle tile = Squircle.SQUIRCLE_40;
        Drawable drawable = tile.getDrawable(expandButtonColor);
        dynamicPlayerStatWidget.setBackground(drawable);
        return dynamicPlayerStatWidget;
    }

    public static DynamicPlayerStatWidget MAKE_FOR_PLAYER() {
        // Default variant: a fixed background tint and no expand arrow.
        return MAKE_FOR_PLAYER(Color.valueOf("AE9E91"), false);
    }
}
