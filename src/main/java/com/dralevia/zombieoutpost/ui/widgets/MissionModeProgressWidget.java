/*
 * Shows mission wave progress as a bar with one circle per wave, where the last circle is drawn as
 * the boss and carries a rewards toast. updateProgress is the entry point: a total of 1 or less
 * hides and frees everything, a new total rebuilds the pooled circles, and otherwise only a
 * changed current value refreshes the bar and the circle fill. The circles and their border images
 * live in two fill-parent tables overlaid on the bar. Their cell spacing is recomputed on each
 * resize so that both rows keep the same pitch. The toast shows only when the show flag is set and
 * the reward payload is not empty.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class MissionModeProgressWidget extends Table {

    /**
     * Each border circle is CIRCLE_SIZE plus this amount on both sides, which makes it 84 units
     * across behind a 70-unit circle.
     */
    private static final int CIRCLE_BORDER = 7;

    private static final int CIRCLE_SIZE = 70;

    private final UniversalProgressBar progressBar;

    private final Array<ProgressMilestone> circles = new Array<>();

    private final Table circleBordersWrapper = new Table();
    private final Table circlesWrapper = new Table();
    private final Table progressBarWrapper = new Table();
    private final Table progressContainer = new Table();

    private final Table toastLayer;
    private final BossRewardToastWidget bossRewardToast = new BossRewardToastWidget();
    /**
     * The last circle in circles, which also hosts toastLayer. It is null whenever there are no
     * circles.
     */
    private ProgressMilestone bossMilestone;

    /**
     * The -1 sentinels never match a real total or a clamped progress, so the first updateProgress
     * with a total above 1 always rebuilds and redraws.
     */
    private int lastWaveCount = -1;
    private int lastProgress = -1;
    private int maxProgress;
    private boolean showRewardsToast;

    /**
     * The widget starts hidden and empty. It becomes visible only when updateProgress receives a
     * total greater than 1.
     */
    public MissionModeProgressWidget(boolean showRewardsToast) {
        this.showRewardsToast = showRewardsToast;
        progressBar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_20.getRegionName(), Color.valueOf("#1d90d4"))
                .background(Squircle.SQUIRCLE_20.getRegionName(), Color.valueOf("#cdc3ba"))
                .border(Squircle.SQUIRCLE_20_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
                .shine(Squircle.SQUIRCLE_2.getRegionName(), Color.valueOf("#ffffff80"))
                .build();

        circleBordersWrapper.defaults().size(CIRCLE_SIZE + CIRCLE_BORDER * 2);
        circleBordersWrapper.setFillParent(true);

        circlesWrapper.defaults().size(CIRCLE_SIZE);
        circlesWrapper.setFillParent(true);

        // The children are drawn in the order they are added: the border circles, then the bar,
        // then the circles, so each circle sits on its border and over the bar.
        progressBarWrapper.addActor(circleBordersWrapper);
        progressBarWrapper.add(progressBar).height(40f).growX();
        progressBarWrapper.addActor(circlesWrapper);

        this.toastLayer = constructToastLayer();

        progressContainer.top();
        add(progressContainer).width(602f).expand().top().padTop(20f);

        // No payload yet, so the toast starts hidden whatever the flag says.
        bossRewardToast.setRewards(null, showRewardsToast);

        setVisible(false);
    }

    private Table constructToastLayer() {
        final Table table = new Table();
        table.setFillParent(true);
        // The toast layer fills its parent, which is the boss circle once attached, and the
        // negative top padding lifts the toast 270 units above the circle.
        table.add(bossRewardToast).padTop(-270f);
        return table;
    }

    /**
     * The toast still stays hidden if the last reward payload was null or empty.
     */
    public void setShowRewardsToast(boolean showRewardsToast) {
        this.showRewardsToast = showRewardsToast;
        bossRewardToast.updateVisibility(showRewardsToast);
    }

    public void setRewards(RewardPayload rewardPayload) {
        bossRewardToast.setRewards(rewardPayload, showRewardsToast);
        invalidateHierarchy();
    }

    /**
     * Example: total 5 with current 2 clamps to 3, so the bar shows 2 of 4 and circles 0 to 2 are
     * filled. A current of -1 still fills the first circle, and any value of 4 or more fills
     * everything.
     */
    public void updateProgress(int totalProgress, int currentProgress) {
        if (totalProgress <= 1) {
            clearProgress();
            return;
        }

        setVisible(true);

        final boolean circlesRefreshed = totalProgress != lastWaveCount;
        if (circlesRefreshed) {
            maxProgress = totalProgress;
            lastWaveCount = totalProgress;
            repopulateCircles();
        }
        // Turns the current progress into a 1-based count of filled circles, with at least one
        // filled. The bar spans the maxProgress-1 gaps between circles, so it receives the count
        // minus one.
        final int clampedCurrentProgress = MathUtils.clamp(currentProgress + 1, 1, maxProgress);
        // Skips the bar and circle updates when neither the circle set nor the clamped progress
        // has changed since the last call.
        if (circlesRefreshed || clampedCurrentProgress != lastProgress) {
            lastProgress = clampedCurrentProgress;
            progressBar.setCurrentProgress(clampedCurrentProgress - 1, true);
            progressBar.setMaxProgress(maxProgress - 1);


            for (int i = 0; i < maxProgress; i++) {
                final ProgressMilestone milestone = circles.get(i);
                milestone.setFilled(i < clampedCurrentProgress);
            }
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Circle spacing depends on the widget width, so it must follow every resize.
        reevaluateCirclePositions();
    }

    /**
     * Frees the old circles before obtaining new ones. Each circle's background is added to the
     * border table in the same column order so that both rows line up. The toast layer moves onto
     * the new boss circle. progressContainer is refilled because clearProgress empties it.
     */
    private void repopulateCircles() {
        freeCircles();
        for (int i = 0; i < maxProgress; i++) {
            final ProgressMilestone widget = Pooling.WIDGET_POOL.obtain(ProgressMilestone.class);
            circlesWrapper.add(widget);
            circleBordersWrapper.add(widget.getCircleBackground());
            circles.add(widget);
        }

        if (maxProgress > 0) {
            bossMilestone = circles.get(maxProgress - 1);
            bossMilestone.setBossView();
            bossMilestone.addActor(toastLayer);
        }
        reevaluateCirclePositions();
        progressContainer.clearChildren();
        progressContainer.add(progressBarWrapper).growX();
        invalidateHierarchy();
    }

    private void freeCircles() {
        // The boss icon is removed before each circle goes back to the pool, so a reused circle is
        // not shown as the boss.
        bossMilestone = null;
        for (ProgressMilestone circle : circles) {
            circle.setEmpty();
            Pooling.WIDGET_POOL.free(circle);
        }
        circles.clear();
        // Clearing drops the cells as well, so repopulateCircles starts both rows from column
        // zero.
        circlesWrapper.clear();
        circleBordersWrapper.clear();
    }

    /**
     * Resets the sentinels so that the next total above 1 goes through a full rebuild.
     */
    private void clearProgress() {
        maxProgress = 0;
        lastWaveCount = -1;
        lastProgress = -1;
        setVisible(false);
        bossRewardToast.setVisible(false);
        freeCircles();
        progressContainer.clearChildren();
    }

    private void reevaluateCirclePositions() {
        final float space = calculateSpace(CIRCLE_SIZE);
        for (Cell<?> cell : circlesWrapper.getCells()) {
            cell.space(space);
        }

        final float borderSpace = calculateSpace(CIRCLE_SIZE + 2 * CIRCLE_BORDER);
        for (Cell<?> cell : circleBordersWrapper.getCells()) {
            cell.space(borderSpace);
        }
    }

    /**
     * Spreads the width left over after maxProgress-1 circle widths across maxProgress-1 gaps.
     * Circle size plus spacing always equals width/(maxProgress-1), so the circle row and the
     * border row share the same pitch. For example, width 600 with 5 waves gives a spacing of 80
     * for 70-unit circles and 66 for 84-unit borders, a pitch of 150 in both.
     */
    private float calculateSpace(float circleSize) {
        final float width = getWidth();
        // A zero width, or one circle or none, gets no spacing, which also avoids dividing by zero
        // gaps.
        if (width == 0 || maxProgress <= 1) {
            return 0;
        }
        return (width - (maxProgress - 1) * circleSize) / (maxProgress - 1);
    }

    public void animateToast() {
        ToastSystem.animateToast(bossRewardToast, ToastSystem.Axis.VERTICAL, bossRewardToast.getPointerAlignment());
    }


    /**
     * The reward toast over the boss circle. Its pointer faces down toward the circle, and its
     * mini reward icons are pooled.
     */
    private static class BossRewardToastWidget extends ToastWidget {

        private final WidgetsContainer<RewardMiniWidget> miniRewardsContainer;

        private boolean hasRewards;

        private BossRewardToastWidget() {
            setPointerAlignment(Align.bottom);
            setPointerYOffset(29f);
            setPointerXOffset(0f);
            setPointerSize(55f, 60f);

            miniRewardsContainer = WidgetsContainer.makeHorizontal();
            miniRewardsContainer.defaults().space(5).size(90f, 85f);

            final Table content = new Table();
            content.pad(20f, 28f, 20f, 28f);
            content.add(miniRewardsContainer).padTop(5f);

            setContent(content);
        }

        /**
         * A null or empty payload hides the toast. The mini icons are freed and rebuilt from the
         * pool on every call.
         */
        private void setRewards(RewardPayload rewards, boolean showToast) {
            hasRewards = rewards != null && rewards.getRewards().size > 0;
            setVisible(showToast && hasRewards);
            setEmpty();
            if (hasRewards) {
                for (ARewardPayload reward : rewards.getRewards()) {
                    final RewardMiniWidget widget = Pooling.WIDGET_POOL.obtain(RewardMiniWidget.class);
                    widget.setReward(reward);
                    widget.setVisible(true);
                    miniRewardsContainer.add(widget);
                }
            }
        }

        private void updateVisibility(boolean isVisible) {
            setVisible(isVisible && hasRewards);
        }

        private void setEmpty() {
            miniRewardsContainer.freeChildren();
        }
    }

    /**
     * One wave circle, obtained from and returned to the shared widget pool. The static block
     * registers its factory when the class is initialized. The background changes with fill state,
     * and the boss icon is attached only on the last circle.
     */
    public static class ProgressMilestone extends Table {

        static {
            Pooling.WIDGET_POOL.addPool(ProgressMilestone::new, ProgressMilestone.class);
        }

        private final Image bossIcon = new Image(Resources.getDrawable("ui-fight-progress-bar-boss-icon"));
        private final Image circleBackground;
        private final Image shadow;
        /**
         * False matches the empty view applied in the constructor. setFilled relies on this to
         * skip redrawing when the state does not change.
         */
        private boolean filled;

        public Image getCircleBackground() {
            return circleBackground;
        }

        public ProgressMilestone() {
            // Scaled 1.35 times around its own center and offset 5 units down and left, so the
            // icon overflows the circle slightly.
            bossIcon.setPosition(-5, -5);
            bossIcon.setScale(1.35f);
            bossIcon.setOrigin(Align.center);

            circleBackground = new Image(Resources.getDrawable("ui-white-circle", Color.valueOf("#4a3427")));

            final Image highlight = new Image(Resources.getDrawable("ui-fight-enemey-lvl-progress-bar-highlight", Color.valueOf("#FFFFFF60")));

            shadow = new Image();
            shadow.setFillParent(true);
            addActor(shadow);

            add(highlight).expand().top().left().padTop(10f).padLeft(14f);

            setEmptyView();
        }

        public void setFilled(boolean filled) {
            if (this.filled == filled) {
                return;
            }
            this.filled = filled;
            if (this.filled) {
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

        private void setBossView() {
            addActor(bossIcon);
        }

        /**
         * Removes only the boss icon and leaves the fill state as it was.
         */
        public void setEmpty() {
            removeActor(bossIcon);
        }
    }

    /**
     * A pooled icon-only cell of the boss toast that shows a reward's mini drawable, scaled to
     * fit.
     */
    private static class RewardMiniWidget extends Table {

        static {
            Pooling.WIDGET_POOL.addPool(RewardMiniWidget::new, RewardMiniWidget.class);
        }

        private final Image icon = new Image();

        private RewardMiniWidget() {
            icon.setScaling(Scaling.fit);
            add(icon).grow();
        }

        private void setReward(ARewardPayload payload) {
            icon.setDrawable(payload.getMiniDrawable());
        }
    }
}
