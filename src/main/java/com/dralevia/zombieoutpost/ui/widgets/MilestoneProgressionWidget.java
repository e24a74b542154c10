/*
 * Shows a row of claimable rewards above a progress bar that has a milestone marker stacked over
 * it, with one marker per reward at the same index. populateFrom fills both rows from pooled
 * widgets. setData then stores the raw progress and the last claimed index, moves the bar fill and
 * sets each reward to claimed, claimable or in progress. The fill is measured in pixels from the
 * laid-out marker positions and divided by the bar width, so it stays at zero until layout gives
 * the bar a width. Every resize of the bar queues an animated recomputation. Two factory methods
 * set the sizes and spacing for two layouts.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.RequiredProgressPayloadData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;
import com.dralevia.zombieoutpost.ui.widgets.reward.ClaimableRewardContainer;

public class MilestoneProgressionWidget extends Table {

    /**
     * Parallel by index to progressbarMilestonesContainer's widgets, since populateFrom adds one
     * of each per data entry. updateRewardsStatus reads both lists with the same index.
     */
    private final Array<ClaimableRewardContainer> rewardContainers = new Array<>();

    /**
     * The max progress is set to 1 in populateFrom, so the current progress is a 0..1 fraction of
     * this bar's width. A resize changes that width and therefore the fraction, which is why the
     * fill is recomputed after every size change.
     */
    private final ProgressBarWithBorder progressBar = new ProgressBarWithBorder(Squircle.SQUIRCLE_20.getRegionName(), Squircle.SQUIRCLE_20.getRegionName(), Squircle.SQUIRCLE_20_BORDER.getRegionName(), Color.valueOf("#6b6b6b"), Color.valueOf("#43a6f2"), Color.valueOf("#49403d")) {
        @Override
        protected void sizeChanged() {
            super.sizeChanged();

            // The recomputation is queued for a later frame instead of running inside sizeChanged,
            // so it reads marker positions from a finished layout rather than from one still in
            // progress.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    MilestoneProgressionWidget.this.updateProgression();
                }
            });
        }
    };

    /**
     * Lies on top of the bar in the same stack. The x position and width of each child decide
     * where the fill ends, so its cell layout must match the reward row for the markers to sit
     * under their rewards.
     */
    private final WidgetsContainer<ProgressMilestoneWidget> progressbarMilestonesContainer;

    private final Table progressBarWrapper;

    private final WidgetsContainer<ClaimableRewardContainer> rewardsContent;

    /**
     * Kept in the same units as the markers' required progression values, not normalized. Both the
     * claim checks and the bar interpolation compare it directly to those integers.
     */
    private float cachedProgress;
    /**
     * Rewards at indices 0 through this value count as claimed. A value of -1 leaves every reward
     * unclaimed.
     */
    private int lastClaimedRewardIndex;

    /**
     * Private so that instances only come from the factory methods below, which add the padding
     * and cell sizes this layout needs.
     */
    private MilestoneProgressionWidget() {
        progressBar.setFillPaddingY(6);

        progressbarMilestonesContainer = WidgetsContainer.makeHorizontal();

        progressBarWrapper = new Table();
        // The bar is stacked first, so it is drawn beneath the markers and both share the full row
        // width.
        progressBarWrapper.stack(progressBar, progressbarMilestonesContainer).growX();

        rewardsContent = WidgetsContainer.makeHorizontal();

        // These defaults apply to both rows, the rewards row and the bar row, and stretch each
        // across the widget with 25 units between them.
        defaults().growX().space(25f);

        add(rewardsContent);
        row();
        add(progressBarWrapper);
    }

    public Array<ClaimableRewardContainer> getRewardContainers() {
        return rewardContainers;
    }

    /**
     * Replaces all rewards and markers, returning the old pooled children first. Only the first
     * reward of each payload is used, and a payload with no rewards makes libGDX's Array.first()
     * throw. New containers start in progress state, so call setData afterwards to apply the real
     * states and fill. updateProgressBar expects the entries in ascending order of required
     * progress.
     */
    public void populateFrom(Array<RequiredProgressPayloadData> requiredProgressData, Runnable onClaim) {
        rewardContainers.clear();
        rewardsContent.freeChildren();
        progressbarMilestonesContainer.freeChildren();

        int maxRequiredProgression = 0;
        //we expect a 1:1 with data reward
        for (RequiredProgressPayloadData data : requiredProgressData) {
            int requiredProgression = data.getRequiredProgress();

            final ARewardPayload reward = data.getPayload().getRewards().first();

            final ClaimableRewardContainer rewardContainer = Pools.obtain(ClaimableRewardContainer.class);
            rewardContainer.setProgressState();
            rewardContainer.setReward(reward);
            rewardContainer.setOnClaim(onClaim);
            rewardContainers.add(rewardContainer);
            rewardsContent.add(rewardContainer);

            final ProgressMilestoneWidget milestoneWidget = Pools.obtain(ProgressMilestoneWidget.class);
            progressbarMilestonesContainer.add(milestoneWidget);
            milestoneWidget.setRequiredProgression(requiredProgression);

            if (requiredProgression > maxRequiredProgression) {
                maxRequiredProgression = requiredProgression;
            }
        }

        // Always 1, because updateProgressBar passes a normalized fraction of the bar width and
        // never a raw progress value.
        progressBar.setMaxProgress(1f);
    }

    /**
     * The bar is set without animation here. If the bar has no width yet, it stays at zero until
     * the queued resize recomputation sets it with animation.
     */
    public void setData(float progress, int lastClaimedRewardIndex) {
        this.cachedProgress = progress;
        this.lastClaimedRewardIndex = lastClaimedRewardIndex;

        updateProgressBar(false);
        updateRewardsStatus();
    }

    /**
     * Claimed takes priority over claimable. For example, with markers at 50, 100 and 200,
     * progress 120 and last claimed index 0, the rewards become claimed, claimable and in
     * progress.
     */
    private void updateRewardsStatus() {
        for (int i = 0; i < rewardContainers.size; i++) {
            final ProgressMilestoneWidget milestoneWidget = progressbarMilestonesContainer.getWidgets().get(i);
            final ClaimableRewardContainer rewardContainer = rewardContainers.get(i);
            int requiredProgression = milestoneWidget.getRequiredProgression();
            if (lastClaimedRewardIndex >= i) {
                //completed
                rewardContainer.setClaimedState();
            } else if (cachedProgress >= requiredProgression){
                rewardContainer.setClaimableState();
            } else {
                rewardContainer.setProgressState();
            }
        }
    }

    private void updateProgression() {
        updateProgressBar(true);
    }

    /**
     * Converts the raw progress into a bar fraction by locating it between markers and
     * interpolating their pixel positions. With fewer than two rewards, or a bar without width,
     * the fill is zero.
     */
    private void updateProgressBar(boolean animate) {
        int size = rewardContainers.size;

        if (size < 2) {
            progressBar.setCurrentProgress(0f, animate);
            return;
        }

        final float progressbarWidth = progressBar.getWidth();
        if (progressbarWidth <= 0) {
            progressBar.setCurrentProgress(0f, animate);
            return;
        }

        final int i0RequiredProgression = progressbarMilestonesContainer.getWidgets().first().getRequiredProgression();

        final float targetProgress = cachedProgress;

        //target is smaller than first one
        if (i0RequiredProgression > cachedProgress) {
            final ProgressMilestoneWidget i = progressbarMilestonesContainer.getWidgets().get(0);

            int iRequired = i.getRequiredProgression();

            // Below the first marker, the fill is interpolated from the bar's left edge, taken as
            // progress 0, to the first marker's center. For example, required 50, progress 25,
            // marker x 60 and width 175 give ratio 0.5 of 147.5, so 73.75 px, which on a 1000 px
            // bar is 0.07375.
            float ratio =  (targetProgress - 0)/(float)(iRequired);

            final float formula = ratio * (i.getX() + i.getWidth() * 0.5f);
            final float barProgress = formula / progressbarWidth;


            progressBar.setCurrentProgress(barProgress, true);
            return;
        }

        // Finds the first pair of neighboring markers that brackets the progress, with both ends
        // inclusive. The fill reaches marker i's center plus the same fraction of the distance
        // between the two markers' left edges. For example, markers requiring 100 and 200 at x 295
        // and 530 with width 175, and progress 150, give 295 + 87.5 + 117.5 = 500, which is 0.5 of
        // a 1000 px bar.
        for (int i = 0; i < size - 1; i++) {

            final Array<ProgressMilestoneWidget> children = progressbarMilestonesContainer.getWidgets();
            final ProgressMilestoneWidget iWidget = children.get(i);
            final ProgressMilestoneWidget iPlus1Widget = children.get(i + 1);

            int iRequired = iWidget.getRequiredProgression();
            int iPlus1Required = iPlus1Widget.getRequiredProgression();

            if (targetProgress >= iRequired && targetProgress <= iPlus1Required) {
                final float ratio = (targetProgress - iRequired) / (iPlus1Required - iRequired);

                float iPlus1X = iPlus1Widget.getX();
                float iX = iWidget.getX();
                float widthToTargetProgress = (iPlus1X - iX) * ratio;

                final float iWidth = iWidget.getWidth() * 0.5f;
                float progressBarAbsoluteX = iX + iWidth + widthToTargetProgress;

                final float normalizedValueForBar = progressBarAbsoluteX / progressbarWidth;

                progressBar.setCurrentProgress(normalizedValueForBar, animate);
                return;
            }
        }

        // Reached when the progress is past the last marker, or when no pair brackets it, and
        // fills the whole bar.
        progressBar.setCurrentProgress(1f, animate);
    }

    /**
     * Gives both rows the same left padding, spacing and 175 column width, so each marker column
     * lines up under its reward.
     */
    public static MilestoneProgressionWidget makeFamePointMilestoneProgression() {
        final MilestoneProgressionWidget milestoneProgressionWidget = new MilestoneProgressionWidget();

        milestoneProgressionWidget.padLeft(40f);

        milestoneProgressionWidget.rewardsContent
                .padLeft(60f)
                .defaults()
                .space(60f)
                .size(175f)
                .expandY();

        milestoneProgressionWidget.progressbarMilestonesContainer
                .padLeft(60f)
                .defaults()
                .space(60f)
                .width(175f)
                .growY();

        return milestoneProgressionWidget;
    }

    /**
     * Uses 157-wide columns and 50 spacing in both rows with no extra padding. The matching column
     * widths keep markers aligned under rewards.
     */
    public static MilestoneProgressionWidget makeTimeQuestProgression() {
        final MilestoneProgressionWidget milestoneProgressionWidget = new MilestoneProgressionWidget();

        milestoneProgressionWidget.rewardsContent
                .defaults()
                .space(50f)
                .width(157f)
                .size(157f)
                .expandY();

        milestoneProgressionWidget.progressbarMilestonesContainer
                .defaults()
                .space(50f)
                .width(157f)
                .growY();

        return milestoneProgressionWidget;
    }

    /**
     * A marker holding the required progression value. The label sits at the bottom, and an
     * overlay table filling the widget draws a triangle turned 180 degrees, pushed 21 units above
     * the widget's top edge.
     */
    public static class ProgressMilestoneWidget extends Table {

        public int getRequiredProgression() {
            return requiredProgression;
        }

        private int requiredProgression;

        private final ILabel requiredProgressionLabel;

        public ProgressMilestoneWidget() {
            Image triangleImage = new Image(Resources.getDrawable("ui-white-triangle-icon", Color.valueOf("#49403d")), Scaling.fit);
            triangleImage.setOrigin(Align.center);
            triangleImage.setRotation(180f);

            requiredProgressionLabel = Labels.make(GameFont.STROKED_24, Color.WHITE);

            Table LPPayloadDataMarker = new Table();
            LPPayloadDataMarker.setFillParent(true);
            LPPayloadDataMarker.add(triangleImage).expand().top().padTop(-21f);

            addActor(LPPayloadDataMarker);

            add(requiredProgressionLabel).padBottom(10f);
        }

        /**
         * Stores the value that both updateProgressBar and updateRewardsStatus read, and shows it
         * in the label.
         */
        public void setRequiredProgression(int requiredProgression) {
            this.requiredProgression = requiredProgression;
            requiredProgressionLabel.setText(String.valueOf(requiredProgression));
        }
    }
}
