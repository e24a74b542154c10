/*
 * A bordered bar with a "current/max" label that animates toward its target at a constant speed.
 * When given a value below the current one, it first animates up to the max, then runs the onJump
 * callback once, resets to zero and animates up to the lower value. The second leg is held in a
 * queued target and a flag until the first leg ends.
 */
package com.dralevia.zombieoutpost.ui.widgets.progress.bar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.zombieoutpost.localization.GameFont;

public class JumpProgressBar extends ProgressBarWithBorder {

    /**
     * Value to animate toward after the bar reaches the max; it only matters while hasQueuedTarget
     * is set.
     */
    private float queuedTargetProgress = 0f;

    private boolean hasQueuedTarget = false;

    private final Label progressBarLabel;

    /**
     * Run at most once, when a queued wrap reaches the max, and cleared after it runs.
     */
    private Runnable onJump;

    public JumpProgressBar(String backgreoundRegionName, String progressbarRegionName, String borderRegionName, Color backgroundColor, Color progressbarColor, Color borderColor, GameFont font) {
        super(backgreoundRegionName, progressbarRegionName, borderRegionName, backgroundColor, progressbarColor, borderColor);
        this.progressBarLabel = Labels.make(font);
        Table labelTable = new Table();
        labelTable.setFillParent(true);
        labelTable.add(this.progressBarLabel).expand();
        this.addActor(labelTable);
    }


    public void setOnJump(Runnable onJump) {
        this.onJump = onJump;
    }

    @Override
    protected void update(float deltaTime) {
        // Runs first; the code below then overwrites currentProgress with its own constant-speed
        // step.
        super.update(deltaTime);

        float progressDifference = Math.abs(this.targetProgress - this.currentProgress);
        // Time left at the current speed: a gap of 30 at speed 60 leaves 0.5 s.
        this.timeToReachTarget = progressDifference / speed;

        // When this frame covers the rest of the gap, the bar snaps to the target instead of
        // overshooting; a zero gap always takes this branch.
        if (deltaTime >= this.timeToReachTarget) {
            this.currentProgress = this.targetProgress;
            if (this.hasQueuedTarget) {
                if (onJump != null) {
                    onJump.run();
                    onJump = null;
                }
                // This call also sets the target to 0 and clears the flag, so the queued target
                // must be restored on the next line.
                this.setCurrentProgress(0f, true);
                this.targetProgress = this.queuedTargetProgress;
                this.queuedTargetProgress = 0f;
                this.hasQueuedTarget = false;
            }
        } else {
            // This ratio equals the speed, so each frame moves the bar speed times deltaTime, for
            // example 60 × 0.016 = 0.96.
            float timeRatio = progressDifference / this.timeToReachTarget;
            float progressStep = timeRatio * deltaTime;
            if (this.currentProgress < this.targetProgress) {
                this.currentProgress += progressStep;
            } else {
                this.currentProgress -= progressStep;
            }
        }

        // Refreshes the visuals after currentProgress has been changed here.
        this.updateProgressBar();
    }

    @Override
    public void setCurrentProgress(float progress, boolean directlySetCurrentProgress) {
        // With a direct set, current equals progress before the comparison below, so a direct set
        // never queues a wrap.
        if (directlySetCurrentProgress) {
            this.currentProgress = progress;
        }
        // A lower value queues a wrap through the max; a higher value drops any queued wrap.
        if (progress < this.currentProgress) {
            this.queuedTargetProgress = progress;
            this.hasQueuedTarget = true;
            // Uses the current max, so the max has to be set before this call, as setProgress
            // does.
            this.targetProgress = this.getMaxProgress();
        } else {
            this.hasQueuedTarget = false;
            this.targetProgress = progress;
        }
    }

    public void setProgress(int current, int max, boolean directlySetCurrentProgress) {
        // Label text comes from the integer arguments, and the max is updated before the current
        // value so that a wrap targets the new max.
        this.progressBarLabel.setText(current + "/" + max);
        this.setMaxProgress(max);
        this.setCurrentProgress(current, directlySetCurrentProgress);
    }

    /**
     * Factory matching the labeled bar's small gray and blue style.
     */
    public static JumpProgressBar MAKE_SMALL_GRAY_BLUE() {
        JumpProgressBar labeledProgressBar = new JumpProgressBar("ui-white-squircle-16", "ui-white-squircle-16", "ui-white-squircle-border-16",
                Color.valueOf("6b6b6b"), Color.valueOf("43a6f2"), Color.valueOf("404040"), GameFont.BOLD_20);
        labeledProgressBar.setFillPadding(4);
        return labeledProgressBar;
    }
}
