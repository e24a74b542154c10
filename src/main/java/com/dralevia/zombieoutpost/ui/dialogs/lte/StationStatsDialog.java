/*
 * Lists one station's profit multiplier for every level as pooled rows in a fixed-height scroll
 * pane, and titles the dialog with the station's slot title. setData must be called with a station
 * index before show. It rebuilds the rows from that station's data, highlights the row for the
 * station's current level and keeps a reference to that row in currentStatRow. show then bounces
 * that row and scrolls so it sits centred.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ASMStationData;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class StationStatsDialog extends ADialog {

    private WidgetsContainer<StationStatRow> statsPane;

    private CustomScrollPane scrollPane;
    private StationStatRow currentStatRow;

    @Override
    protected void constructContent(Table content) {
        // Rows are added to this container in setData, and are freed from it before each rebuild.
        statsPane = new WidgetsContainer<>(900, 130, 1, 20);
        statsPane.pad(30, 50, 30, 50);

        scrollPane = WidgetLibrary.SCROLL_PANE(statsPane);
        content.pad(20);
        // The pane keeps a fixed 900-unit height, so lists taller than that scroll.
        float scrollHeight = 900;

        content.add(scrollPane).height(scrollHeight);
    }

    public void setData(int stationIndex) {
        // Frees the rows from an earlier call, so reopening the dialog for another station does
        // not stack old rows under the new ones.
        statsPane.freeChildren();

        ASMStation<?> station = ASMRushController.get().getSaveState().getState().getStations().get(stationIndex);
        ASMStationData stationData = station.getData();

        // Creates one row per entry in the profit multiplier list. Levels are 0-based here and
        // displayed 1-based. For example, with the station at level 2, the third row is
        // highlighted and labelled 3.
        for (int level = 0; level < stationData.getProfitMulList().size; level++) {
            StationStatRow statRow = Pools.obtain(StationStatRow.class);
            CharSequence value = stationData.getMulValueText(level);
            statRow.setCount(value);
            if (station.getLevel() == level) {
                statRow.setCurrent();
                currentStatRow = statRow;
            } else {
                statRow.setNormal();
            }
            statRow.setLevel(level + 1);
            statsPane.add(statRow);
        }

        LevelData currentLevelData = ASMRushController.get().getLevelData();
        // The station index is also used as an index into the level's slot list. The slot's title
        // is a localization key, which is translated below.
        String slotName = currentLevelData.getSlots().get(stationIndex);

        String title = currentLevelData.getSlotByName(slotName).getTitle();

        // The title is first set to the profit template key, and then format fills that template
        // with the translated slot title.
        titleLabel.setText(I18NKeys.ITEM_PROFIT.getKey());
        titleLabel.format(API.get(Localization.class).getTranslatedKey(title).toString());
    }

    @Override
    public void show() {
        super.show();
        // currentStatRow stays null until a setData call has matched a row to the station's level.
        if(currentStatRow != null) {
            MiscUtils.boinkActor(currentStatRow, 0.3F, 0.3F);
            scrollPane.centerActorY(currentStatRow);
        }
    }

    public static class StationStatRow extends BorderedTable {

        private final ILabel levelLabel;
        private final ILabel cardCountLabel;

        static {
            // Registers the no-arg constructor with the widget pool when the class is first
            // loaded.
            Pooling.WIDGET_POOL.addPool(StationStatRow::new, StationStatRow.class);
        }

        public StationStatRow() {
            setPressedScale(0.99f);

            pad(30);
            padBottom(40);

            // The level label holds the level template text, and setLevel fills in the number
            // through format.
            levelLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#f4e7de"), I18NKeys.LEVEL_N.getKey());
            cardCountLabel = Labels.make(GameFont.STROKED_36, Color.valueOf("#f4e7de"));

            add(levelLabel).expandX().left();
            add(cardCountLabel);
        }

        public void setCurrent() {
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c7e0ef")));
        }

        public void setNormal() {
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#acacac")));
        }

        public void setCount(CharSequence value) {
            cardCountLabel.setText(value);
        }

        public void setLevel(int level) {
            levelLabel.format(level);
        }
    }
}
