/*
 * Dialog listing, level by level, the values a manager gives, with the row for its current level
 * highlighted. setData fills rows with card counts or multiplier text, while setTimeImproveData
 * fills them with durations or speed values and swaps the header icon and caption. Both route
 * through applyStatsPaneData, which builds pooled ManagerStatRow widgets and remembers the
 * current-level row; show() then pulses that row and centers it in the scroll pane. Title widgets
 * are built in constructTitleSegment, so they must exist before either setter is called.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.StationManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.TimeManagerData;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMDescriptorIcon;

public class ManagerStatsDialog extends ADialog {

    private WidgetsContainer<ManagerStatRow> statsPane;
    /**
     * Row for the manager's current level from the latest fill; read by show() to animate and
     * scroll to it.
     */
    private ManagerStatRow currentStat;
    private CustomScrollPane scrollPane;
    private ILabel managerLabel;

    private ASMDescriptorIcon cardImage;

    @Override
    protected void constructContent(Table mainTable) {
        statsPane = new WidgetsContainer<>(900, 130, 1, 20);
        statsPane.pad(30, 50, 30, 50);

        scrollPane = WidgetLibrary.SCROLL_PANE(statsPane);

        mainTable.pad(20);
        mainTable.add(scrollPane).height(900);
    }
    @Override
    protected void constructTitleSegment(Table titleTable) {
        cardImage = new ASMDescriptorIcon();

        managerLabel = Labels.make(GameFont.BOLD_36, Color.valueOf("#49403d"));

        titleTable.pad(40).padBottom(10);
        titleTable.add(cardImage).size(140);
        titleTable.add(managerLabel).spaceLeft(30);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() so the row is animated and centered in the displayed dialog;
        // nothing happens if no fill has yet marked a current row.
        if(currentStat != null) {
            MiscUtils.boinkActor(currentStat, 0.3f, 0.3f);
            scrollPane.centerActorY(currentStat);
        }
    }

    public void setData(ManagerData managerData) {
        applyStatsPaneData(managerData, false);
        // The manager is looked up by name in the rush controller's manager system, the same
        // lookup used to find the current level.
        cardImage.setManager(ASMRushController.get().getManagerSystem().getManager(managerData.getName()));
        managerData.setValueDescriptionKey(managerLabel);
    }

    public void setTimeImproveData(ManagerData timeImproveData) {
        applyStatsPaneData(timeImproveData, true);
        // Only StationManagerData and TimeManagerData change the header; for any other type the
        // rows are refilled but the caption and icon keep their earlier content.
        if(timeImproveData instanceof StationManagerData) {
            StationManagerData stationManagerData = (StationManagerData) timeImproveData;
            stationManagerData.setSpeedDescription(managerLabel);

            cardImage.setIconsOverride(Resources.getDrawable("ui-lte-icon-speed"),null);

        } else if(timeImproveData instanceof TimeManagerData) {
            TimeManagerData asmTimeManagerData = (TimeManagerData) timeImproveData;
            managerLabel.setText(I18NKeys.EVERY.getKey());

            cardImage.setIconsOverride(asmTimeManagerData.getValueIcon(), Resources.getDrawable("ui-time-icon"));
        }
    }

    private void applyStatsPaneData(ManagerData managerData, boolean minute) {
        // Old rows are freed first so refilling does not append to the previous list.
        statsPane.freeChildren();

        int maxPossibleLevel = managerData.getMaxPossibleLevel();
        // Levels run from 0 to maxPossibleLevel inclusive; with a max of 4 there are five rows,
        // shown as Level 1 to Level 5.
        for (int i = 0; i <= maxPossibleLevel; i++) {

            ManagerStatRow managerStatRow = Pooling.WIDGET_POOL.obtain(ManagerStatRow.class);
            if (managerData instanceof TimeManagerData) {
                TimeManagerData asmTimeManagerData = (TimeManagerData) managerData;
                // For time managers, minute selects the formatted action duration at that level,
                // otherwise the card count, e.g. 3 shown as x3.
                if(minute) {
                    final String s = MiscUtils.formatSeconds(asmTimeManagerData.getActionDuration(i)).toString();
                    managerStatRow.setMinute(s);
                } else {
                    int cardCount = asmTimeManagerData.getCountByLevel(i);
                    managerStatRow.setCount(String.valueOf(cardCount));
                }
            } else {
                // Other manager types build their own text, with the minute flag passed through.
                final CharSequence managerParameter = managerData.getMulValueText(i, minute);
                managerStatRow.setCount(managerParameter);
            }

            // The manager's level is zero-based like i, so a manager at level 2 highlights the
            // third row, labelled Level 3.
            if(ASMRushController.get().getManagerSystem().getManager(managerData.getName()).getLevel() == i) {
                managerStatRow.setCurrent();
                currentStat = managerStatRow;
            } else {
                managerStatRow.setNormal();
            }

            managerStatRow.setLevel(i + 1);

            statsPane.add(managerStatRow);
        }
    }

    public static class ManagerStatRow extends BorderedTable {


        private final ILabel levelLabel;
        private final ILabel cardCountLabel;

        public ManagerStatRow() {
            setPressedScale(0.99f);

            pad(30);
            padBottom(40);

            levelLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#f4e7de"), I18NKeys.LEVEL_N.getKey());
            cardCountLabel = Labels.make(GameFont.STROKED_36, Color.valueOf("#f4e7de"));

            add(levelLabel).expandX().left();
            add(cardCountLabel);
        }

        public void setCurrent() {
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c7e0ef")));
        }

        public void setNormal(){
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#acacac")));
        }

        public void setCount(CharSequence count) {
            // Counts are prefixed with x, so 12 is shown as x12; setMinute shows its text without
            // the prefix.
            cardCountLabel.setText("x" + count);
        }

        public void setCount(int count) {
            cardCountLabel.setText("x" + count);
        }

        public void setMinute(CharSequence label) {
            cardCountLabel.setText(label);
        }

        public void setLevel(int level) {
            levelLabel.format(level);
        }

        static {
            // Registers the row factory with the widget pool so
            // Pooling.WIDGET_POOL.obtain(ManagerStatRow.class) can create rows.
            Pooling.WIDGET_POOL.addPool(ManagerStatRow::new, ManagerStatRow.class);
        }
    }
}
