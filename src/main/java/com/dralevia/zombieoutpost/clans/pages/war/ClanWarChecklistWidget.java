/*
 * Shows one clan-war day's task checklist as a bordered panel: a title with the day number and an
 * "ends in" countdown, over a scrollable list of rows that each show a task description and its
 * "+points" value. setData keeps the given Data by reference, formats the title, refreshes the
 * countdown and rebuilds the list from rows taken from the shared widget pool. act reruns the
 * countdown every frame, so the stored Data's finish time alone decides whether the countdown
 * shows and what it reads.
 */
package com.dralevia.zombieoutpost.clans.pages.war;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanWarChecklistWidget extends BorderedTable implements IDataContainer<ClanWarChecklistWidget.Data> {

    /**
     * Its text key takes the day number as a format argument, filled in by setData.
     */
    private final ILabel taskListTitleLabel;
    private final ILabel timerLabel;
    /**
     * Holds the "ends in" label and the countdown label side by side, so updateTimer can show or
     * hide both with one visibility switch.
     */
    private final Table timerWidget;

    private final WidgetsContainer<ClanWarChecklistWidget.ChecklistRowWidget> tasksContainer;

    /**
     * Kept by reference, not copied, so act picks up later changes made to the same object.
     */
    private Data data;

    public ClanWarChecklistWidget() {

        taskListTitleLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), I18NKeys.CLAN_DAY_N_CHECKLIST.getKey());

        ILabel endsInLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#8dec2f"), I18NKeys.ENDS_IN.getKey());

        timerLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#8dec2f"));

        timerWidget = new Table();
        timerWidget.defaults().space(10f);
        timerWidget.add(endsInLabel);
        timerWidget.add(timerLabel);

        // Every row added here is sized to 131 high and grows across the full width.
        tasksContainer = new WidgetsContainer<>(1, 26);
        tasksContainer.defaults().height(131f).growX();

        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(tasksContainer);

        Table titleSegment = new Table();
        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#bdada2")));
        titleSegment.add(taskListTitleLabel);
        titleSegment.row();
        titleSegment.add(timerWidget);

        this.set(
            Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#f4e7de")),
            Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#2d1d1a"))
        );
        setPressedScale(1f);

        // The title band has a fixed height of 151, and the scroll pane takes all of the remaining
        // space.
        add(titleSegment).growX().height(151f);
        row();
        add(scrollPane).grow().pad(31f);
    }

    /**
     * The countdown is only recomputed here, once per frame, and there is no separate scheduled
     * task.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        updateTimer();
    }

    /**
     * The countdown is shown only when data is set and its finish time is positive. Otherwise it
     * is hidden and its text is cleared.
     */
    private void updateTimer() {
        if (data != null && data.hasDayFinishTime()) {
            timerWidget.setVisible(true);
            long now = TimeUtils.millis();
            // Clamped to zero so that a finish time already in the past reads as zero instead of a
            // negative time.
            long deltaMs = Math.max(0, data.getDayFinishTimeStamp() - now);
            // The value is cut to whole seconds. For example, a finish 90,500 ms from now gives 90
            // seconds.
            timerLabel.setText(MiscUtils.formatSeconds((int) (deltaMs / 1000L), 2));
        } else {
            timerWidget.setVisible(false);
            timerLabel.setText("");
        }
    }

    /**
     * Same as setData(null): an empty list under a blank title.
     */
    @Override
    public void setEmpty() {
        setData(null);
    }

    @Override
    public void setData(ClanWarChecklistWidget.Data data) {
        // Runs before the null check, so setData(null) also leaves the list empty.
        tasksContainer.freeChildren();

        this.data = data;

        // Null input blanks the title and hides the countdown through updateTimer, and no rows are
        // added.
        if (data == null) {
            taskListTitleLabel.format("");
            updateTimer();
            return;
        }

        taskListTitleLabel.format(data.getDayNumber());

        updateTimer();

        // One pooled row is made per task, in the order of the tasks array.
        for (ChecklistRowWidget.Data checklistData : data.getTasks()) {
            ChecklistRowWidget checklistRow = Pooling.WIDGET_POOL.obtain(ChecklistRowWidget.class);
            checklistRow.setData(checklistData);
            tasksContainer.add(checklistRow);
        }
    }

    /**
     * A mutable holder that ClanWarContent reuses and refills. The tasks array is final and is
     * filled in place through getTasks.
     */
    public static class Data {
        private int dayNumber;
        private long dayFinishTimeStamp;
        private final Array<ChecklistRowWidget.Data> tasks = new Array<>();

        public void setDayFinishTimeStamp(long time) {
            this.dayFinishTimeStamp = time;
        }

        public void setDayNumber(int day) {
            this.dayNumber = day;
        }

        public int getDayNumber() {
            return dayNumber;
        }

        public long getDayFinishTimeStamp() {
            return dayFinishTimeStamp;
        }

        public Array<ChecklistRowWidget.Data> getTasks() {
            return tasks;
        }

        public void reset() {
            this.dayNumber = 0;
            this.dayFinishTimeStamp = 0;
            this.tasks.clear();
        }

        /**
         * Zero, which reset also sets, or any negative value counts as "no finish time" and hides
         * the countdown.
         */
        public boolean hasDayFinishTime() {
            return dayFinishTimeStamp > 0;
        }
    }

    /**
     * A single task row with a left-aligned description and a right-aligned "+points" count. The
     * container reuses it through the widget pool.
     */
    public static class ChecklistRowWidget extends Table implements IDataContainer<ClanWarChecklistWidget.ChecklistRowWidget.Data> {

        static {
            // Registers the no-argument constructor as this class's factory in the widget pool.
            Pooling.WIDGET_POOL.addPool(ChecklistRowWidget::new, ChecklistRowWidget.class);
        }

        private final ILabel titleLabel;
        private final ILabel countLabel;

        public ChecklistRowWidget() {
            titleLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#453735"));
            titleLabel.setDynamic(true);
            countLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
            countLabel.setAlignment(Align.right);
            countLabel.setDynamic(true);

            setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#dccbc1")));

            defaults().expandX();
            add(titleLabel).size(800f, 35f).padLeft(56f).left();
            add(countLabel).size(200f, 46f).padRight(65f).right();
        }

        /**
         * Needs a non-null Data, because both getters are called on it directly.
         */
        @Override
        public void setData(Data data) {
            titleLabel.setText(data.getDescription());
            countLabel.setText(MiscUtils.append("+", data.getPoints()));
        }

        /**
         * Does nothing, so any text from an earlier setData stays.
         */
        @Override
        public void setEmpty() {
        }

        public static class Data {
            private String description;
            private int points;

            public void setDescription(String description) {
                this.description = description;
            }

            public void setPoints(int points) {
                this.points = points;
            }

            public String getDescription() {
                return description;
            }

            public int getPoints() {
                return points;
            }
        }

    }
}
