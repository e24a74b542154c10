/*
 * Shows the end-of-war panel: a "war has ended" title with the earned tier points, and a body with
 * a next-war countdown box above a "collect all rewards" note. setData keeps the Data by
 * reference, writes the signed points value, then calls updateTimer. act also calls updateTimer
 * every frame. The countdown box sits in a saved table cell, which updateTimer fills and sizes
 * while a next-war time is set, and empties and shrinks to zero otherwise so that the layout
 * closes the gap.
 */
package com.dralevia.zombieoutpost.clans.pages.war;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanWarSeventhDayWidget extends Table implements IDataContainer<ClanWarSeventhDayWidget.Data> {

    private final ILabel earnedTierPointsLabel;
    /**
     * Not final because it is assigned in constructContent, which the constructor calls before
     * anything reads it.
     */
    private ILabel timeLeftUntilNextWarLabel;

    /**
     * Saved when the cell is created so updateTimer can put the countdown box in or take it out
     * without rebuilding the table.
     */
    private Cell<Table> newWarInfoTableCell;
    private Table newWarInfoTable;

    private Data data;

    public ClanWarSeventhDayWidget() {
        ILabel warHasEnded = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), I18NKeys.WAR_HAS_ENDED.getKey());

        earnedTierPointsLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.EARNED_X_TIER_POINTS.getKey());

        Table titleSegment = new Table();
        titleSegment.setBackground(Squircle.SQUIRCLE_60_TOP.getDrawable(Color.valueOf("#bdada2")));
        titleSegment.add(warHasEnded);
        titleSegment.row();
        titleSegment.add(earnedTierPointsLabel);

        // Builds the countdown box and its cell, so it must run before any updateTimer call.
        Table bodySegment = constructContent();

        BorderedTable root = new BorderedTable();
        root.set(
            Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#f4e7de")),
            Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#2d1d1a"))
        );
        root.setPressedScale(1f);
        root.add(titleSegment).growX().height(151f);
        root.row();
        root.add(bodySegment);

        // The panel takes its natural size and sits at the top of the space this widget gets.
        add(root).expandY().top();
    }

    private Table constructContent() {
        Table root = new Table();
        ILabel nextWarInfoLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#453735"), I18NKeys.NEXT_WAR_BEGINS_IN.getKey());
        timeLeftUntilNextWarLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#8dec2f"));

        ILabel collectAllLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#453735"), I18NKeys.COLLECT_ALL_REWARDS.getKey());
        collectAllLabel.setAlignment(Align.center);
        collectAllLabel.setWrap(true);

        newWarInfoTable = new Table();
        newWarInfoTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));
        newWarInfoTable.defaults().space(20f);
        newWarInfoTable.add(nextWarInfoLabel).padTop(51f);
        newWarInfoTable.row();
        newWarInfoTable.add(timeLeftUntilNextWarLabel).padBottom(43f);

        newWarInfoTableCell = root.add(newWarInfoTable);
        root.row();
        root.add(collectAllLabel).pad(88f).width(1200f);

        return root;
    }

    /**
     * The countdown is recomputed here once per frame.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        updateTimer();
    }

    /**
     * Runs every frame through act and again from setData. Each run sets the cell's actor and its
     * size again.
     */
    public void updateTimer() {
        // The box is shown only when data is set and the start time is positive.
        if (data != null && data.hasNextWarStartTime()) {
            newWarInfoTableCell.setActor(newWarInfoTable).size(1253f, 204f).padTop(100f);
            long now = TimeUtils.millis();
            // Clamped at zero so a start time that has already passed reads as zero. For example,
            // a start 3,661,000 ms from now gives 3661 seconds.
            long deltaMs = Math.max(0, data.getNextWarStartTimeStamp() - now);
            timeLeftUntilNextWarLabel.setText(MiscUtils.formatSeconds((int) (deltaMs / 1000L), 2));
        } else {
            // With the actor removed, the zero size and zero top padding keep an empty gap from
            // staying in the layout.
            newWarInfoTableCell.setActor(null).size(0f).padTop(0f);
            timeLeftUntilNextWarLabel.setText("");
        }
    }

    @Override
    public void setData(Data data) {
        this.data = data;

        // Null input blanks the points label and, through updateTimer, hides the countdown box.
        if (data == null) {
            earnedTierPointsLabel.format("");
            updateTimer();
            return;
        }

        // The sign and color depend on the outcome. A win gives "+" in green. For example, a loss
        // with 15 coins passes append("-", 15) and colors the label red.
        if (data.won()) {
            earnedTierPointsLabel.format(MiscUtils.append("+", data.getTierCoinsCount()));
            earnedTierPointsLabel.setColor(Color.valueOf("#8dec2f"));
        } else {
            earnedTierPointsLabel.format(MiscUtils.append("-", data.getTierCoinsCount()));
            earnedTierPointsLabel.setColor(Color.valueOf("#ff4a2b"));
        }

        updateTimer();
    }

    /**
     * Does nothing, so the widget keeps whatever the last setData showed.
     */
    @Override
    public void setEmpty() {
    }

    /**
     * A mutable holder that ClanWarContent reuses and refills. won() and isWon() return the same
     * field.
     */
    public static class Data {
        private int tierCoinsCount;
        private long nextWarStartTimeStamp;
        private boolean won;

        public void setNextWarStartTimeStamp(long nextWarStartTimeStamp) {
            this.nextWarStartTimeStamp = nextWarStartTimeStamp;
        }

        public void setTierCoinsCount(int tierCoinsCount) {
            this.tierCoinsCount = tierCoinsCount;
        }

        public void setWon(boolean won) {
            this.won = won;
        }

        public int getTierCoinsCount() {
            return tierCoinsCount;
        }

        public long getNextWarStartTimeStamp() {
            return nextWarStartTimeStamp;
        }

        public boolean isWon() {
            return won;
        }

        public void reset() {
            this.tierCoinsCount = 0;
            this.nextWarStartTimeStamp = 0;
            this.won = false;
        }

        public boolean won() {
            return won;
        }

        /**
         * A start time of zero, which reset sets, or below counts as unset and hides the countdown
         * box.
         */
        public boolean hasNextWarStartTime() {
            return nextWarStartTimeStamp > 0;
        }
    }
}
