/*
 * Draws a bar whose fill is trimmed to show currentProgress out of maxProgress, and animates
 * currentProgress towards a target at a fixed rate. Every change to the size, padding, maximum,
 * orientation or progress ends in updateProgressBar, which turns the progress into one trim offset
 * on the MaskedNinePatch. Each frame, act steps the value and fires a one-shot callback when the
 * target is reached.
 */
package com.dralevia.zombieoutpost.ui.widgets.progress.bar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.MaskedNinePatch;

/**
 * A bar that fills to currentProgress out of maxProgress. The background is the table's own, the
 * fill is a MaskedNinePatch trimmed from the right, drawn between the background and the children.
 * setCurrentProgress moves a target that act() approaches at speed progress units a second, or
 * sets the value at once.
 */
public class ProgressBar extends Table {

    /**
     * The side the fill grows from.
     */
    public enum Orientation {
        HORIZONTAL_LEFT,
        HORIZONTAL_RIGHT,
        /**
         * VERTICAL_TOP grows downward from the top; VERTICAL_BOTTOM grows upward from the bottom.
         */
        VERTICAL_TOP,
        VERTICAL_BOTTOM
    }

    protected final MaskedNinePatch progressBarNP;
    protected Orientation orientation = Orientation.HORIZONTAL_LEFT;

    /**
     * Progress units per second; 0 or less stops the animation.
     */
    protected float speed = 50f;
    protected float maxProgress = 1f;
    protected float currentProgress;
    protected float targetProgress;
    protected float timeToReachTarget;
    private Runnable onTargetReached;

    /**
     * Inset of the fill on each side: a padding of 10 on a 300 wide bar leaves a 280 wide fill.
     */
    protected int fillPaddingX;
    protected int fillPaddingY;

    /**
     * A null background region leaves the bar without a background.
     */
    public ProgressBar(String backgroundRegionName, String progressbarRegionName, Color backgroundColor, Color progressbarColor) {
        this(backgroundRegionName == null ? null : Resources.getDrawable(backgroundRegionName, backgroundColor),
                API.get(Resources.class).getRegion(progressbarRegionName), progressbarColor);
    }

    public ProgressBar(Drawable backgroundTexture, TextureAtlas.AtlasRegion progressbarTexture, Color progressbarColor) {
        progressBarNP = new MaskedNinePatch(progressbarTexture, progressbarColor);
        if (backgroundTexture != null) {
            setBackground(backgroundTexture);
        }
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        updateProgressBar();
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        updateProgressBar();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setFillPadding(int padding) {
        setFillPadding(padding, padding);
    }

    public void setFillPadding(int paddingX, int paddingY) {
        this.fillPaddingX = paddingX;
        this.fillPaddingY = paddingY;
        sizeChanged();
    }

    public void setFillPaddingY(int paddingY) {
        setFillPadding(fillPaddingX, paddingY);
    }

    public void setFillColor(Color color) {
        progressBarNP.setFillColor(color);
    }

    public void setCurrentProgress(float progress) {
        setCurrentProgress(progress, false);
    }

    /**
     * With setImmediately the bar shows the value at once; otherwise it animates towards it.
     */
    public void setCurrentProgress(float progress, boolean setImmediately) {
        setCurrentProgress(progress, setImmediately, null);
    }

    /**
     * The callback runs once, on the frame the bar reaches this value.
     */
    public void setCurrentProgress(float progress, boolean setImmediately, Runnable doneCallback) {
        if (setImmediately) {
            // The target is set too, so the next update has nothing left to animate.
            currentProgress = progress;
        }
        targetProgress = progress;
        // Replaces a pending callback without running it.
        onTargetReached = doneCallback;
        updateProgressBar();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Clamped at 0 so padding larger than the bar gives an empty fill, not a negative size.
        progressBarNP.setWidth(Math.max(0, getWidth() - fillPaddingX * 2));
        progressBarNP.setHeight(Math.max(0, getHeight() - fillPaddingY * 2));
        updateProgressBar();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Runs after the bar's own actions for this frame.
        update(delta);
    }

    /**
     * Moves currentProgress towards targetProgress, snapping to it on the frame it would pass it.
     */
    protected void update(float delta) {
        float left = Math.abs(targetProgress - currentProgress);
        // A speed of 0 or less gives infinity, so the value then never moves on its own.
        timeToReachTarget = speed > 0 ? left / speed : Float.POSITIVE_INFINITY;
        // With current 20, target 80 and speed 50, 1.2 s remain and a 0.016 s frame steps to 20.8;
        // the frame that would pass 80 snaps to it. A target already reached at positive speed
        // fires the callback on the next act.
        if (delta >= timeToReachTarget) {
            currentProgress = targetProgress;
            if (onTargetReached != null) {
                // Cleared before running, so a callback that sets a new target with its own
                // callback keeps that new callback.
                Runnable callback = onTargetReached;
                onTargetReached = null;
                callback.run();
            }
        } else if (speed > 0) {
            float step = speed * delta;
            currentProgress += currentProgress < targetProgress ? step : -step;
        }
        updateProgressBar();
    }

    /**
     * Trims the fill from the side opposite its orientation by the missing share: horizontal from
     * the left, max 100, progress 25 and a 200 px fill leave 50 px shown. A max of 0 or less shows
     * nothing.
     */
    protected void updateProgressBar() {
        boolean vertical = orientation == Orientation.VERTICAL_TOP || orientation == Orientation.VERTICAL_BOTTOM;
        float length = vertical ? progressBarNP.getHeight() : progressBarNP.getWidth();
        float missing = length;
        // Out-of-range values are clamped, so below 0 shows empty and above the maximum shows
        // full.
        if (maxProgress > 0) {
            float clamped = MathUtils.clamp(currentProgress, 0, maxProgress);
            missing = (maxProgress - clamped) / maxProgress * length;
        }
        // Only the side opposite the growth gets a non-zero offset; the others are reset, so a
        // change of orientation leaves no old trim.
        progressBarNP.setLeftOffset(orientation == Orientation.HORIZONTAL_RIGHT ? missing : 0);
        progressBarNP.setRightOffset(orientation == Orientation.HORIZONTAL_LEFT ? missing : 0);
        progressBarNP.setBottomOffset(orientation == Orientation.VERTICAL_TOP ? missing : 0);
        progressBarNP.setTopOffset(orientation == Orientation.VERTICAL_BOTTOM ? missing : 0);
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        super.drawBackground(batch, parentAlpha, x, y);
        // Drawn inside drawBackground so the fill lies above the background and below the
        // children, moved in by the padding.
        drawProgress(batch, x + fillPaddingX, y + fillPaddingY, parentAlpha);
    }

    protected void drawProgress(Batch batch, float x, float y, float parentAlpha) {
        // The bar's own alpha is applied, so fading the bar fades the fill with it.
        progressBarNP.draw(batch, x, y, parentAlpha * getColor().a);
    }
}
