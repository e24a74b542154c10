/*
 * Shows clan reward progress as a vertical bar with one circle per milestone stacked along it, and
 * fills each circle whose point threshold the current score has reached. setData copies the
 * caller's Data and rebuilds the circles from the widget pool. It then marks each circle filled or
 * not, highlights the highest-index reached one, and sets the bar in whole segments between
 * milestones. Circles and their darker border circles live in two separate fill-parent tables
 * layered around the bar, and their vertical spacing is recomputed on resize and whenever the
 * milestones are rebuilt. setEmpty returns all milestone widgets to the pool and resets the bar
 * and the stored data.
 */
package com.dralevia.zombieoutpost.clans.dialogs.rewards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.OrientedUniversalProgressBar;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;

public class ClanRewardsProgressWidget extends Table implements IDataContainer<ClanRewardsProgressWidget.Data> {

    private static final float BAR_WIDTH = 50f;
    private static final float CIRCLE_SIZE = 120f;
    private static final float CIRCLE_BORDER = 8f;

    /**
     * Milestone widgets currently shown, in the same order as the rows of both circle tables and
     * the thresholds in data; their count drives the spacing.
     */
    private final Array<MilestoneWidget> milestones = new Array<>();
    /**
     * The widget's own copy of the last data given to setData, so the caller's object is not read
     * afterwards.
     */
    private final Data data = new Data();

    private final OrientedUniversalProgressBar pointsProgressBar = new OrientedUniversalProgressBar.Builder(
            Squircle.SQUIRCLE_20.getRegionName(), Color.valueOf("#1d90d4")
    )
            .background(Squircle.SQUIRCLE_20.getRegionName(), Color.valueOf("#cdc3ba"))
            .border(Squircle.SQUIRCLE_20_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
            .orientation(ProgressBar.Orientation.VERTICAL_TOP)
            .build();
    private final Table circleBordersWrapper = new Table();
    private final Table circlesWrapper;

    public ClanRewardsProgressWidget() {
        // Border cells are two border widths larger than circle cells, so each dark circle shows
        // as an 8-unit ring around its circle.
        circleBordersWrapper.defaults().size(CIRCLE_SIZE + CIRCLE_BORDER * 2);
        circleBordersWrapper.setFillParent(true);

        circlesWrapper = new Table();
        circlesWrapper.defaults().size(CIRCLE_SIZE);
        circlesWrapper.setFillParent(true);

        // Children draw in the order they are added, so the border rings sit behind the bar and
        // the circles sit in front of it; both circle tables fill the wrapper rather than taking a
        // cell.
        final Table wrapperTable = new Table();
        wrapperTable.addActor(circleBordersWrapper);
        wrapperTable.add(pointsProgressBar).width(BAR_WIDTH).growY();
        wrapperTable.addActor(circlesWrapper);

        add(wrapperTable).grow();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Spacing depends on the height, so it is recomputed on every resize.
        reevaluateCirclePositions();
    }

    private void reevaluateCirclePositions() {
        float space = calculateSpace(CIRCLE_SIZE);
        for (Cell<?> cell : circlesWrapper.getCells()) {
            cell.space(space);
        }

        // Row pitch is cellSize plus space, which works out to height / (count - 1) whatever the
        // cell size, so while the max does not clamp each ring stays centred on its circle.
        space = calculateSpace(CIRCLE_SIZE + CIRCLE_BORDER * 2f);
        for (Cell<?> cell : circleBordersWrapper.getCells()) {
            cell.space(space);
        }
    }

    /**
     * Gap that spreads the cells over the height: with height 800, three milestones and 120-unit
     * cells it returns (800 - 2 * 120) / 2 = 280. A zero height (not laid out yet) or fewer than
     * two milestones gives no gap, and a height too small for the cells gives 0 rather than a
     * negative gap.
     */
    private float calculateSpace(float cellSize) {
        float height = getHeight();
        if (height == 0f) {
            return 0f;
        }
        if (milestones.size <= 1) {
            return 0f;
        }
        // spread the cells evenly over the full height
        return Math.max(0f, (height - (milestones.size - 1) * cellSize) / (milestones.size - 1));
    }

    @Override
    public void setData(Data data) {
        // Clearing first means a null or shorter input never leaves circles or bar progress from
        // earlier data.
        setEmpty();

        if (data == null) {
            return;
        }

        this.data.setFrom(data);

        final Array<Integer> milestonePoints = this.data.getMilestonePoints();
        if (milestonePoints == null) {
            return;
        }

        populateMilestones(milestonePoints.size);

        // Negative scores count as zero.
        final int currentPoints = Math.max(0, this.data.getCurrentPoints());
        int lastReachedMilestoneIndex = -1;
        int reachedMilestonesCount = 0;

        for (int i = 0; i < milestonePoints.size; i++) {
            final MilestoneWidget milestone = milestones.get(i);
            final Integer milestonePoint = milestonePoints.get(i);
            // Null or negative thresholds count as 0, so such milestones are always filled; each
            // threshold is tested on its own, so no sort order is assumed.
            final int milestonePointValue = milestonePoint == null ? 0 : Math.max(0, milestonePoint);
            final boolean isFilled = currentPoints >= milestonePointValue;
            if (isFilled) {
                reachedMilestonesCount++;
                // Ends as the highest index reached, which is not necessarily the highest
                // threshold.
                lastReachedMilestoneIndex = i;
            }
            milestone.setPoints(milestonePointValue);
            milestone.setFilled(isFilled);
        }

        // A second pass is needed because the last reached index is only known once the first loop
        // has finished.
        for (int i = 0; i < milestonePoints.size; i++) {
            final MilestoneWidget milestone = milestones.get(i);
            milestone.setLastReached(i == lastReachedMilestoneIndex);
        }

        final int maxProgress = milestonePoints.size;
        // progress is counted in segments between milestones
        final int currentProgress = Math.max(0, reachedMilestonesCount - 1);

        // With n milestones the bar has n - 1 segments, floored at 1 so the maximum is never zero.
        // Example: thresholds 0, 100, 300, 600 and 350 points reach three milestones, so the bar
        // shows 2 of 3 segments.
        pointsProgressBar.setMaxProgress(Math.max(1, maxProgress - 1));
        pointsProgressBar.setCurrentProgress(currentProgress, true);
    }

    @Override
    public void setEmpty() {
        pointsProgressBar.setMaxProgress(1);
        pointsProgressBar.setCurrentProgress(0, true);
        freeMilestones();

        data.reset();
    }

    private void populateMilestones(int count) {
        if (milestones.size == count) {
            return;
        }

        freeMilestones();
        for (int i = 0; i < count; i++) {
            // Each circle goes to the front table and its dark background to the back table at the
            // same row, keeping the two in step; widgets return to the shared pool in
            // freeMilestones.
            final MilestoneWidget milestone = Pooling.WIDGET_POOL.obtain(MilestoneWidget.class);
            milestones.add(milestone);

            circlesWrapper.add(milestone).row();
            circleBordersWrapper.add(milestone.getCircleBackground()).row();
        }

        // New cells have no spacing until this runs, because sizeChanged only fires when the
        // widget's size changes.
        reevaluateCirclePositions();
    }

    private void freeMilestones() {
        for (int i = 0; i < milestones.size; i++) {
            final MilestoneWidget milestone = milestones.get(i);
            // Reset before freeing so a widget obtained again starts unfilled with a white, empty
            // label.
            milestone.setEmpty();
            Pooling.WIDGET_POOL.free(milestone);
        }
        milestones.clear();
        // Clearing both tables also removes each widget's background image, which lives in the
        // border table.
        circlesWrapper.clear();
        circleBordersWrapper.clear();
    }

    /**
     * Poolable input holding a score and one point threshold per milestone in display order; the
     * static block registers its factory with the data pool when the class initialises.
     */
    public static class Data implements Pool.Poolable {

        static {
            Pooling.DATA_POOL.addPool(Data::new, Data.class);
        }

        private int currentPoints;
        private final Array<Integer> milestonePoints = new Array<>();

        public void setCurrentPoints(int currentPoints) {
            this.currentPoints = currentPoints;
        }

        public int getCurrentPoints() {
            return currentPoints;
        }

        public Array<Integer> getMilestonePoints() {
            return milestonePoints;
        }

        /**
         * Copies the score and the list's elements, so later changes to the other list do not
         * reach this one; a null source resets instead.
         */
        public void setFrom(Data other) {
            if (other == null || other == this) {
                reset();
                return;
            }
            this.currentPoints = other.currentPoints;
            this.milestonePoints.clear();
            this.milestonePoints.addAll(other.milestonePoints);
        }

        @Override
        public void reset() {
            this.currentPoints = 0;
            this.milestonePoints.clear();
        }

    }

    /**
     * One milestone circle: the table background is the circle itself, with a tinted shadow
     * filling it, a small highlight near its top left and the point label on a translucent strip.
     * The parent widget places the dark circle from getCircleBackground behind it as a border.
     */
    public static class MilestoneWidget extends Table {

        static {
            Pooling.WIDGET_POOL.addPool(MilestoneWidget::new, MilestoneWidget.class);
        }

        private static final Color LAST_REACHED_LABEL_COLOR = Color.valueOf("#89e52e");

        /**
         * Starts false to match the empty view the constructor applies, so setFilled's early
         * return holds from the first call.
         */
        private boolean filled;
        private final Image circleBackground = new Image(Resources.getDrawable("ui-white-circle", Color.valueOf("#4a3427")));
        private final Image shadow;
        private final ILabel pointsLabel;

        public Image getCircleBackground() {
            return circleBackground;
        }

        public MilestoneWidget() {
            Image highlight = new Image(Resources.getDrawable("ui-fight-enemey-lvl-progress-bar-highlight", Color.valueOf("#FFFFFF60")));
            shadow = new Image();
            shadow.setFillParent(true);
            this.pointsLabel = Labels.make(GameFont.STROKED_22);

            final Table labelBackground = new Table();
            labelBackground.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#00000050")));
            labelBackground.add(pointsLabel);

            final Table labelBackgroundWrapper = new Table();
            labelBackgroundWrapper.setFillParent(true);
            // The negative bottom pad lets the label strip hang below the circle's bottom edge
            // instead of sitting inside it.
            labelBackgroundWrapper.add(labelBackground).width(186).expand().bottom().padBottom(-75);

            addActor(shadow);
            add(highlight).expand().top().left().padTop(13).padLeft(22).size(40, 28);
            addActor(labelBackgroundWrapper);

            setEmptyView();
        }

        public void setLastReached(boolean lastReached) {
            // Green marks the highest-index reached milestone; every other label is white.
            pointsLabel.setColor(lastReached ? LAST_REACHED_LABEL_COLOR : ColorLibrary.WHITE.getColor());
        }

        public void setFilled(boolean filled) {
            // Skips reloading drawables when the state is unchanged.
            if (this.filled == filled) {
                return;
            }

            this.filled = filled;
            if (filled) {
                setFilledView();
            } else {
                setEmptyView();
            }
        }

        private void setFilledView() {
            setBackground(Resources.getDrawable("ui-white-circle", ColorLibrary.PICTON_BLUE.getColor()));
            shadow.setDrawable(Resources.getDrawable("ui-fight-enemey-lvl-progress-bar-shadow", Color.valueOf("#1d90d4")));
        }

        private void setEmptyView() {
            setBackground(Resources.getDrawable("ui-white-circle", ColorLibrary.WHITE.getColor()));
            shadow.setDrawable(Resources.getDrawable("ui-fight-enemey-lvl-progress-bar-shadow", Color.valueOf("#cdc3ba")));
        }

        public void setPoints(int points) {
            this.pointsLabel.setText(MiscUtils.numberToAbbreviation(points));
        }

        /**
         * Restores the look the constructor gives, before the widget goes back to the pool.
         */
        public void setEmpty() {
            setFilled(false);
            setLastReached(false);
            this.pointsLabel.setText("");
        }

    }

}
