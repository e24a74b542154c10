/*
 * Shows a detailed stat breakdown in five stacked blocks inside one scroll pane: raw main stats,
 * main stat multipliers, battle stats, battle resistance stats and final main stats. Each block
 * builds its rows through a supplier that takes a widget from the shared widget pool. setData
 * frees every block's rows and then refills them in order from two stat maps. The raw map feeds
 * only the first block, and the other map feeds the remaining four. Battle and resistance rows
 * mark a best stat with a crown, and clicking a row pops a toast with its description.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.InfoListBlock;
import com.dralevia.zombieoutpost.ui.widgets.missions.StatWidget;

public class StatsDetailedInfoDialog extends ADialog {

    /**
     * Applied as a fixed cell height, not a minimum, to the rows container of all five blocks.
     */
    private static final int INFO_BLOCK_ROW_MIN_HEIGHT = 80;
    private InfoListBlock<StatDetailRowWidget> mainStatsBlock;
    private InfoListBlock<StatDetailRowWidget> mainStatMulsBlock;
    private InfoListBlock<StatDetailRowWidget> secondaryStatsBlock;
    private InfoListBlock<StatDetailRowWidget> antiStatsBlock;
    private InfoListBlock<FinalStatDetailRowWidget> finalStatsBlock;

    public StatsDetailedInfoDialog() {
        super();

        initDialogBorder();
        // Moves the border actor to the end of its parent's children so it is drawn over the
        // dialog content.
        dialogBorder.toFront();
    }

    @Override
    protected void constructTitleSegment(Table table) {
        super.constructTitleSegment(table);
        // Only the top corners are rounded, so the title strip joins the dialog body below it.
        table.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#bdada2")));

        titleLabelCell.padLeft(50f);
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_80.getDrawable(ColorLibrary.WHITE.getColor());
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.STATS_DETAILS.getKey();
    }

    @Override
    protected Color getTitleFontColor() {
        return Color.valueOf("#f4e7de");
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.STROKED_40;
    }

    @Override
    protected Table initDialogBorder() {
        return initDialogBorder(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#2d1d1a")));
    }

    @Override
    protected void constructContent(Table table) {
        // Each supplier pulls a fresh row from the widget pool whenever a block adds a row, so
        // rows are pooled rather than built per call.
        mainStatsBlock = new InfoListBlock<>(I18NKeys.BASIC_STAT.getKey(), () -> Pooling.WIDGET_POOL.obtain(StatDetailRowWidget.class));
        mainStatMulsBlock = new InfoListBlock<>(I18NKeys.BASIC_STAT_MULTIPLIER.getKey(), () -> Pooling.WIDGET_POOL.obtain(StatDetailRowWidget.class));
        secondaryStatsBlock = new InfoListBlock<>(I18NKeys.BATTLE_STAT.getKey(), () -> Pooling.WIDGET_POOL.obtain(StatDetailRowWidget.class));
        antiStatsBlock = new InfoListBlock<>(I18NKeys.BATTLE_RESISTANCE_STAT.getKey(), () -> Pooling.WIDGET_POOL.obtain(StatDetailRowWidget.class));
        // Only the final block uses the subclass row, which adds a stat icon and a green value.
        finalStatsBlock = new InfoListBlock<>(I18NKeys.FINAL_STAT.getKey(), () -> Pooling.WIDGET_POOL.obtain(FinalStatDetailRowWidget.class));

        mainStatsBlock.getRowsContainer().defaults().height(INFO_BLOCK_ROW_MIN_HEIGHT);
        mainStatMulsBlock.getRowsContainer().defaults().height(INFO_BLOCK_ROW_MIN_HEIGHT);
        secondaryStatsBlock.getRowsContainer().defaults().height(INFO_BLOCK_ROW_MIN_HEIGHT);
        antiStatsBlock.getRowsContainer().defaults().height(INFO_BLOCK_ROW_MIN_HEIGHT);
        finalStatsBlock.getRowsContainer().defaults().height(INFO_BLOCK_ROW_MIN_HEIGHT);

        Table container = new Table();
        // growX makes each block take the full container width, with 40 units between blocks.
        container.defaults().growX().space(40f);
        container.add(mainStatsBlock);
        container.row();
        container.add(mainStatMulsBlock);
        container.row();
        container.add(secondaryStatsBlock);
        container.row();
        container.add(antiStatsBlock);
        container.row();
        container.add(finalStatsBlock);

        // The scroll pane has a fixed 1228 by 1600 size, so longer stat lists scroll instead of
        // growing the dialog.
        table.add(WidgetLibrary.SCROLL_PANE(container)).pad(52f).width(1228f).height(1600f);
    }

    @Override
    protected void constructOverlay(Table table) {
        // The close button sits in the overlay, pinned to the top-right corner with extra right
        // padding to clear the border.
        table.add(closeButton).expand().top().right().pad(25f, 25f, 25f, 52f);
    }

    /**
     * The blocks are created in constructContent, so that must have run before this is called.
     * Freeing first stops rows from piling up across calls. The final block shows the same main
     * stats as the first block but reads them from statValues. For example, a main stat that is 10
     * in rawStatValues and 25 in statValues shows 10 in the first block and 25 in the last.
     */
    public void setData(ObjectFloatMap<MStat> statValues, ObjectFloatMap<MStat> rawStatValues) {
        mainStatsBlock.freeRows();
        mainStatMulsBlock.freeRows();
        secondaryStatsBlock.freeRows();
        antiStatsBlock.freeRows();
        finalStatsBlock.freeRows();

        setRawStatsData(rawStatValues);
        setMulStatsData(statValues);
        setSecondaryStatsData(statValues);
        setAntiStatsData(statValues);
        setFinalStatsData(statValues);
    }

    private void setRawStatsData(ObjectFloatMap<MStat> statValues) {
        // Raw main stats
        Array<MStat> rawStats = MStat.getMainStats();
        for (MStat stat : rawStats) {
            // A stat missing from the map is shown as 0 rather than skipped, so every block always
            // lists its full stat set.
            float value = statValues.get(stat, 0f);
            StatDetailRowWidget row = mainStatsBlock.addRow();
            row.setData(stat, value);
        }
    }

    private void setMulStatsData(ObjectFloatMap<MStat> statValues) {
        // Main stat multipliers
        Array<MStat> mulStats = MStat.getMulStats();
        for (MStat stat : mulStats) {
            float value = statValues.get(stat, 0f);
            StatDetailRowWidget row = mainStatMulsBlock.addRow();
            row.setData(stat, value);
        }
    }

    private void setSecondaryStatsData(ObjectFloatMap<MStat> statValues) {
        // Secondary stats (affect combat)
        MStat bestStat = MissionsManager.getBestStat(statValues);

        Array<MStat> secondaryStats = MStat.getSecondaryStats();
        for (int i = 0; i < secondaryStats.size; i++) {
            MStat stat = secondaryStats.get(i);
            float value = statValues.get(stat, 0f);
            StatDetailRowWidget row = secondaryStatsBlock.addRow();
            row.setData(stat, value);
            row.updateBestStatCrown(bestStat);
        }
        // Secondary mult stats (affect combat)
        Array<MStat> secondaryMulStats = MStat.getSecondaryMulStats();
        for (int i = 0; i < secondaryMulStats.size; i++) {
            MStat stat = secondaryMulStats.get(i);
            float value = statValues.get(stat, 0f);
            StatDetailRowWidget row = secondaryStatsBlock.addRow();
            row.setData(stat, value);
            row.updateBestStatCrown(bestStat);
        }
    }

    private void setAntiStatsData(ObjectFloatMap<MStat> statValues) {
        // Anti stats (defensive stats)
        MStat bestStat = MissionsManager.getBestAntiStat(statValues);

        Array<MStat> antiStats = MStat.getAntiStats();
        for (int i = 0; i < antiStats.size; i++) {
            MStat stat = antiStats.get(i);
            float value = statValues.get(stat, 0f);
            StatDetailRowWidget row = antiStatsBlock.addRow();
            row.setData(stat, value);
            row.updateBestStatCrown(bestStat);
        }
    }

    private void setFinalStatsData(ObjectFloatMap<MStat> statValues) {
        // Rows in this block get no crown update.
        Array<MStat> finalStats = MStat.getMainStats();
        for (MStat stat : finalStats) {
            float value = statValues.get(stat, 0f);
            FinalStatDetailRowWidget row = finalStatsBlock.addRow();
            row.setData(stat, value);
        }
    }

    /**
     * The static block registers a factory for this class with the widget pool.
     */
    public static class StatDetailRowWidget extends PressableTable {
        static {
            Pooling.WIDGET_POOL.addPool(StatDetailRowWidget::new, StatDetailRowWidget.class);
        }

        protected MStat stat;
        protected Image bestStatCrown;
        protected StatWidget statWidget;

        public StatWidget getStatWidget() {
            return statWidget;
        }

        public MStat getStat() {
            return stat;
        }

        public Image getBestStatCrown() {
            return bestStatCrown;
        }

        /**
         * The crown is added to the layout but starts hidden. Its negative right pad lets it
         * overhang into the 52 unit right padding.
         */
        public StatDetailRowWidget() {
            bestStatCrown = new Image(Resources.getDrawable("ui-looting-top-stat"));
            bestStatCrown.setScaling(Scaling.fit);

            setPressedScale(1f); // no "pressed" animation, but popup toast with description

            statWidget = StatWidget.MAKE(GameFont.BOLD_24);
            statWidget.getTextLabel().setEllipsis(false);
            // With ellipsis off, long stat names are capped at 696 units by the cell instead of
            // being cut with dots.
            statWidget.getTextLabelCell().maxWidth(696f);
            statWidget.getValueLabel().setStyle(API.get(Resources.class).obtainLabelStyle(GameFont.STROKED_24));
            // getLabelColor is overridable and is called from this constructor, so an override
            // must not depend on subclass fields.
            statWidget.getValueLabel().setColor(getLabelColor());

            padLeft(52f).padRight(52f);

            defaults().space(5f);
            add(statWidget).growX();
            add(bestStatCrown).padBottom(10f).size(55f).padRight(-45f);
            bestStatCrown.setVisible(false);
        }

        /**
         * For MAIN_STAT_MUL stats, a percent sign is appended to whatever text setStat produced.
         * The click action is set again on each call, and the toast text is read through
         * getDescription at click time, so a reused pooled row shows its current stat.
         */
        public void setData(MStat stat, float value) {
            this.stat = stat;
            statWidget.setStat(stat, value, false, false);

            if (stat.getStatType() == MStat.StatType.MAIN_STAT_MUL) {
                statWidget.setText(statWidget.getTextLabel().getText() + "%");
            }

            setOnClick(() -> {
                ToastSystem.getInstance().showToast(statWidget.getTextLabel(), this, getDescription(), 800f, GameFont.BOLD_22);
            });
        }

        /**
         * The crown is shown only when both stats are set and are the same reference. A null on
         * either side hides it.
         */
        public void updateBestStatCrown(MStat bestStat) {
            if (stat != null && bestStat != null) {
                bestStatCrown.setVisible(bestStat == stat);
            } else {
                bestStatCrown.setVisible(false);
            }
        }

        protected Color getLabelColor() {
            return ColorLibrary.WHITE.getColor();
        }

        protected String getDescription() {
            // A row that has never received data yields an empty description.
            if(stat == null) return "";
            return stat.getDesc();
        }
    }

    /**
     * Rebuilds the parent's layout with a stat icon in front. clearChildren drops the cells the
     * superclass constructor added, so the stat widget and crown are re-added here, with a 45 unit
     * crown instead of 55. The icon's negative left pad lets it overhang into the left padding.
     */
    public static class FinalStatDetailRowWidget extends StatDetailRowWidget {
        static {
            Pooling.WIDGET_POOL.addPool(FinalStatDetailRowWidget::new, FinalStatDetailRowWidget.class);
        }

        private final Image statIcon;

        public FinalStatDetailRowWidget() {
            super();

            statWidget.getValueLabel().setColor(getLabelColor());

            statIcon = new Image();
            statIcon.setScaling(Scaling.fit);

            clearChildren();

            padLeft(52f).padRight(52f);
            defaults().space(5f);
            add(statIcon).size(55f).padLeft(-40f).left();
            add(statWidget).growX().left();
            add(bestStatCrown).size(45f).padRight(-45f);
            bestStatCrown.setVisible(false);
        }

        @Override
        protected String getDescription() {
            if (stat == null) return "";

            // Translates the stat's title key and inserts it into the FINAL_STAT_TYPE template,
            // instead of using the stat's own description.
            String statName = API.get(Localization.class).getTranslatedKey(stat.getTitle()).toString();
            return API.get(Localization.class).format(I18NKeys.FINAL_STAT_TYPE.getKey(), statName).toString();
        }

        @Override
        public void setData(MStat stat, float value) {
            // The superclass runs first so that stat is set before the icon is read from it.
            super.setData(stat, value);
            statIcon.setDrawable(stat.getDrawable());
        }

        @Override
        protected Color getLabelColor() {
            return Color.valueOf("#8ceb2f");
        }
    }
}
