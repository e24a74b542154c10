package com.dralevia.zombieoutpost.ui.widgets.progress.bar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.MaskedNinePatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A customizable progress bar widget for Scene2D UI.
 * <p>
 * Supports background, custom foreground (MaskedNinePatch fill with color tint), borders, labels, icons,
 * shine/shadow effects, smooth transition, optional segmentation with dividers, icon positioning, and automatic label updates.
 * Use {@link Builder} for convenient configuration.
 */
public class UniversalProgressBar extends Table {

    private static final Logger log = LoggerFactory.getLogger(UniversalProgressBar.class);

    /** Runnable callback executed when reached to {@link #targetProgress} */
    protected Runnable onTargetProgressReached;
    /** Calculated time to reach the target progress */
    protected float timeToReachTarget;
    /** Cached width of a single segment in pixels (available only when {@link #segmentedEnabled} is true) */
    protected float segmentWidthPx;


    /** Drawable used to render separators between segments */
    protected Drawable separatorDrawable;
    /** Separator line width in pixels */
    protected float separatorWidthPx = 14f;

    /** If true, {@link #label} will be automatically updated with current progress values */
    protected boolean updateLabelAutomatically;

    /** Progress bar drawn with a mask for custom fill of stretchable textures */
    final protected MaskedNinePatch progressBarNP;
    /** Optional shine overlay image drawn over the fill */
    protected Image shine;
    /** Wrapper table that holds the shine image for overlay positioning */
    protected Table shineWrapper;
    /** Cell of the shine image inside {@link #shineWrapper}, used for padding/fill decisions */
    protected Cell<Image> shineCell;
    /** Optional shadow overlay image placed at the bottom of the bar */
    protected Image shadow;
    /** Cached border region name to allow dynamic color changes without re-resolving the atlas */
    protected String borderRegionName;
    /** Optional border overlay image */
    protected Image border;
    /** Optional label */
    protected ILabel label;
    /** Optional icon displayed inside the bar (overlay) */
    protected Image icon;
    /** Wrapper table for icon positioning */
    protected Table iconWrapper;
    /** Cell for icon positioning within wrapper */
    protected Cell<Image> iconCell;


    /** Horizontal padding (px) applied when drawing the fill region inside the background */
    protected int fillPaddingX;
    /** Vertical padding (px) applied when drawing the fill region inside the background */
    protected int fillPaddingY;
    /** Transition speed per second */
    protected final float speed;
    /** The maximum progress value (determines full fill) */
    protected float maxProgress;
    /** Currently displayed progress value */
    protected float currentProgress;
    /** Target progress value the widget moves towards */
    protected float targetProgress;
    /** Whether the progress is segmented into discrete steps */
    protected boolean segmentedEnabled;
    /** Number of segments when segmented mode is enabled */
    protected int segments;


    public float getCurrentProgress() {
        return currentProgress;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public Cell<Image> getShineCell() {
        return shineCell;
    }

    public ILabel getLabel() {
        return label;
    }

    public Image getIcon() {
        return icon;
    }

    public Cell<Image> getIconCell() {
        return iconCell;
    }

    protected UniversalProgressBar(Builder builder) {
        // Label update configuration
        this.updateLabelAutomatically = builder.updateLabelAutomatically;

        // ---- Foreground (MaskedNinePatch) ----
        TextureAtlas.AtlasRegion fgRegion = API.get(Resources.class).getRegion(builder.foreground);
        // The fill region comes from the Resources instance obtained through API.get. The other
        // layers use the static Resources.getDrawable with a color.
        this.progressBarNP = new MaskedNinePatch(fgRegion, builder.fillColor);

        // ---- Background (fills the whole actor area) ----
        if (builder.background != null) {
            setBackground(Resources.getDrawable(builder.background, builder.backgroundColor));
        }
        // ---- Optional shine overlay ----
        if (builder.shinePath != null) {
            shine = new Image(Resources.getDrawable(builder.shinePath, builder.shineColor));
            // Put shine in its own wrapper for padding and positioning
            shineWrapper = new Table();
            // These Values resolve against shineWrapper's own size, and drawShine sizes the
            // wrapper to the actor first. On a 200x40 bar the defaults 0.25 and 0.07 give a 10 px
            // top pad and 14 px side pads.
            Value padTopVal = Value.percentHeight(builder.shineVerticalPadPercent, shineWrapper);
            Value sidesVal = Value.percentWidth(builder.shineHorizontalPadPercent, shineWrapper);
            // This class does not add shineWrapper as a child. It only supplies cell paddings, and
            // drawShine draws the shine itself, clipped to the fill.
            shineCell = shineWrapper.add(shine).growX().padLeft(sidesVal).padRight(sidesVal)
                    .expandY().top().padTop(padTopVal);
        }
        // ---- Optional shadow overlay ----
        if (builder.shadowPath != null) {
            shadow = new Image(Resources.getDrawable(builder.shadowPath, builder.shadowColor));
            Table wrapper = new Table();
            wrapper.setFillParent(true);
            wrapper.add(shadow).growX().expandY().bottom();
            // Children are drawn in the order they are added: shadow, then border, label and icon,
            // so the icon ends up on top.
            addActor(wrapper);
        }

        // ---- Optional border overlay ----
        if (builder.border != null) {
            this.borderRegionName = builder.border; // cache for later color changes
            border = new Image(Resources.getDrawable(borderRegionName, builder.borderColor));
            // The border fills the whole actor, and drawBackground insets the background by 1 px
            // whenever a border exists.
            border.setFillParent(true);
            addActor(border);
        }
        // ---- Optional label ----
        if (builder.label != null) {
            label = builder.label;
            Table wrapper = new Table();
            wrapper.setFillParent(true);
            wrapper.add(label).pad(builder.labelPadTop, builder.labelPadLeft, builder.labelPadBottom, builder.labelPadRight).expand().align(builder.labelAlignment);
            addActor(wrapper);
        }
        // ---- Optional icon overlay ----
        if (builder.iconPath != null) {
            icon = new Image(Resources.getDrawable(builder.iconPath, builder.iconColor), Scaling.fit);
            iconWrapper = new Table(); // Icon overlays on top of everything
            iconWrapper.setFillParent(true);
            // The cell is sized to iconSize in both axes, and the builder default is 0.
            iconCell = iconWrapper.add(icon).size(builder.iconSize).expand().align(builder.iconAlignment).pad(builder.iconPadTop, builder.iconPadLeft, builder.iconPadBottom, builder.iconPadRight); // Align as specified
            addActor(iconWrapper);
        }

        this.fillPaddingX = builder.fillPaddingX;
        this.fillPaddingY = builder.fillPaddingY;
        this.speed = builder.speed;
        this.maxProgress = builder.maxProgress;
        this.currentProgress = 0f;
        this.targetProgress = 0f;
        this.segmentedEnabled = builder.segmentedEnabled;
        // segments is kept at least 1 so divisions by it stay defined.
        this.segments = Math.max(1, builder.segments);

        if (builder.separatorRegion != null) {
            this.separatorDrawable = Resources.getDrawable(builder.separatorRegion, builder.separatorColor);
            // Without a separator region the default 14 px width stays and no separators are
            // drawn.
            this.separatorWidthPx = builder.separatorWidthPx;
        }
    }


    /**
     * Sets the color multiplier applied to the progress fill.
     *
     * @param fillColor the color to tint the fill with
     */
    public void setFillColor(Color fillColor) {
        progressBarNP.setFillColor(fillColor);
    }

    /**
     * Sets a new texture region for the progress bar fill using MaskedNinePatch.
     * <p>
     * The region is replaced while preserving the current size and padding.
     * </p>
     *
     * @param region the new texture region for the progress fill
     */
    public void setRegion(TextureAtlas.AtlasRegion region) {
        // Update the texture region in MaskedNinePatch
        progressBarNP.setRegion(region);

        // Recompute and set the correct final size based on current actor size and padding
        if (getWidth() > 0 && getHeight() > 0) {
            // These are the same 2 px as in sizeChanged, for the 1 px inset on each side; here the
            // result is clamped at 0. The whole step is skipped while the actor has no size, since
            // sizeChanged sets the size on first layout.
            int fillPadding = 2;
            float adjustedWidth = Math.max(0, getWidth() - (fillPaddingX * 2) - fillPadding);
            float adjustedHeight = Math.max(0, getHeight() - (fillPaddingY * 2) - fillPadding);

            progressBarNP.setWidth(adjustedWidth);
            progressBarNP.setHeight(adjustedHeight);

            // Reapply the fill clip for the new size
            updateProgressBar();
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        float fillPadding = 2;
        // The extra 2 px matches the 1 px inset added on each side at draw time (x + fillPaddingX
        // + 1). A 300 px bar with fillPaddingX 10 gets a 278 px fill. This result is not clamped
        // at 0.
        float adjustedWidth = getWidth() - (fillPaddingX * 2) - fillPadding;
        float adjustedHeight = getHeight() - (fillPaddingY * 2) - fillPadding;
        progressBarNP.setWidth(adjustedWidth);
        progressBarNP.setHeight(adjustedHeight);
        // Recompute segment width when the bar size changes
        if (segmentedEnabled) {
            // segments is at least 1 here, so the divisor is never 0. A 280 px fill with 4
            // segments gives 70 px per segment.
            segmentWidthPx = segments > 0 ? (progressBarNP.getWidth() / segments) : 0f;
        } else {
            segmentWidthPx = 0f;
        }
        updateProgressBar();
    }

    @Override
    public void act(float delta) {
        // super.act runs attached actions before the progress step, so an action that changes the
        // target takes effect in the same frame.
        super.act(delta);
        this.update(delta);
    }

    /**
     * Moves currentProgress toward targetProgress, then refreshes the fill clip and, if enabled,
     * the label. timeToReachTarget is recomputed on every call.
     */
    protected void update(float delta) {
        // If maxProgress is not yet available, fall back to simple axis-driven progression
        if (maxProgress <= 0f || progressBarNP == null || progressBarNP.getWidth() <= 0f) {
            // Horizontal simple progression
            this.timeToReachTarget = (speed > 0f) ? Math.abs(targetProgress - currentProgress) / speed : Float.POSITIVE_INFINITY;
            // This fallback path runs when maxProgress is not positive or the fill has no width
            // yet, as before first layout. Here speed is in progress units per second, since there
            // is no pixel width to map to. A speed of 0 or less gives an infinite time, so
            // progress stays where it is.
            if (delta >= timeToReachTarget) {
                if (currentProgress != targetProgress && onTargetProgressReached != null) {
                    onTargetProgressReached.run();
                }
                currentProgress = targetProgress;
            } else if (this.timeToReachTarget < Float.POSITIVE_INFINITY) {
                float progressDelta = Math.abs(targetProgress - currentProgress);
                // progressDelta / timeToReachTarget equals speed, so each frame moves speed *
                // delta units toward the target.
                float progressSpeed = progressDelta / timeToReachTarget;
                if (currentProgress < targetProgress) {
                    currentProgress += progressSpeed * delta;
                } else {
                    currentProgress -= progressSpeed * delta;
                }
            }
            updateProgressBar();
            if (label != null && updateLabelAutomatically) {
                // Values are truncated, not rounded, so 99.7 of 100 shows as "99/100".
                label.setText((int) currentProgress + "/" + (int) maxProgress);
            }
            return;
        }

        // Compute widths in pixel space according to how updateProgressBar() maps value -> clip offset
        float barWidth = progressBarNP.getWidth();
        float clampedCurrent = MathUtils.clamp(currentProgress, 0f, maxProgress);
        float clampedTarget = MathUtils.clamp(targetProgress, 0f, maxProgress);

        // Map progress to clip offset: clip = (max - progress)/max * width
        float startOffset = (maxProgress - clampedCurrent) / maxProgress * barWidth;
        // Offsets are measured from the right edge. With maxProgress 100, current 25 and width
        // 200, startOffset is 150 px. Current and target are clamped first so neither can push an
        // offset outside 0..width.
        float finalOffset = (maxProgress - clampedTarget) / maxProgress * barWidth;

        float distancePx = Math.abs(finalOffset - startOffset);
        // With no positive speed the bar is frozen. This returns before updateProgressBar and the
        // label update, so neither changes this frame.
        if (speed <= 0f) {
            timeToReachTarget = Float.POSITIVE_INFINITY;
            return;
        }

        // In this path speed is in pixels of fill per second, not in progress units. With
        // maxProgress 100, a 200 px fill and speed 1000, moving from 0 to 50 covers 100 px and
        // takes 0.1 s.
        timeToReachTarget = distancePx / speed;
        // The last step snaps instead of moving by speed * delta, so the fill never overshoots.
        // The callback runs only on a frame where current still differed from target, and it runs
        // before current is set.
        if (delta >= timeToReachTarget) {
            if (currentProgress != clampedTarget && onTargetProgressReached != null) {
                onTargetProgressReached.run();
            }
            currentProgress = clampedTarget;
        } else {
            float moveStep = speed * delta;
            float nextOffset;
            if (startOffset < finalOffset) {
                nextOffset = Math.min(startOffset + moveStep, finalOffset);
            } else {
                nextOffset = Math.max(startOffset - moveStep, finalOffset);
            }
            // Convert clip offset back to progress
            float newProgress = maxProgress * (1f - (nextOffset / barWidth));
            currentProgress = MathUtils.clamp(newProgress, 0f, maxProgress);
        }

        updateProgressBar();
        if (label != null && updateLabelAutomatically) {
            label.setText((int) currentProgress + "/" + (int) maxProgress);
        }
    }

    /**
     * Sets the number of equal segments inside the progress bar.
     * The fill is drawn progressively as {@link #currentProgress} increases.
     *
     * @param segments number of equal segments (>= 1)
     */
    public void setSegments(int segments) {
        this.segments = Math.max(1, segments);
        if (segmentedEnabled) {
            // Before first layout the fill width may be 0, giving 0 here. sizeChanged recomputes
            // the width once the bar is sized.
            segmentWidthPx = progressBarNP.getWidth() / this.segments;
        }
        invalidateHierarchy();
    }

    /**
     * Enables or keeps the segmented mode with the given number of segments.
     */
    public void enableSegmented(int segments) {
        // Segmented mode can be turned on after construction. setSegments recomputes
        // segmentWidthPx, so the stepped fill and separators apply on the next draw once the bar
        // has a width.
        this.segmentedEnabled = true;
        setSegments(segments);
    }

    /**
     * Updates the progress bar fill level and clipping.
     *
     */
    protected void updateProgressBar() {
        if (maxProgress <= 0) {
            progressBarNP.setRightOffset(progressBarNP.getWidth());
            updateShineClip();
            return;
        }
        float clamped = MathUtils.clamp(currentProgress, 0f, maxProgress);
        // The fill is revealed by trimming it from the right. With maxProgress 100, progress 25
        // and a 200 px fill, the right offset is 150, leaving 50 px visible. A max of 0 or less
        // hides the whole fill.
        progressBarNP.setRightOffset((maxProgress - clamped) / maxProgress * progressBarNP.getWidth());
        updateShineClip();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Separators are drawn after super.draw, so they lie on top of every child, the border and
        // label included.
        super.draw(batch, parentAlpha);

        // Draw separators between equal segments if enabled
        drawSeparators(batch, getX(), getY());
    }

    /**
     * drawBackground is overridden so the fill is drawn right after the background and before any
     * child. This places it under the shadow, border, label and icon added in the constructor.
     */
    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // Use the default background drawing only if there is no border
        if (border != null && border.getDrawable() != null) {
            // Draw the background
            if (getBackground() != null) {
                Color color = getColor();
                batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
                getBackground().draw(batch, x + 1, y + 1, getWidth() - 2, getHeight() - 2); // Draw background with 1px padding to avoid blending with the border
            }
        } else {
            super.drawBackground(batch, parentAlpha, x, y);
        }

        // Draw the progress (above background, below shadow and border)
        drawProgress(batch, x, y, parentAlpha);
    }

    /**
     * Draws only the progress fill area using MaskedNinePatch.
     *
     * @param batch the sprite batch
     * @param x     the x coordinate
     * @param y     the y coordinate
     * @param alpha the alpha value
     */
    protected void drawProgress(Batch batch, float x, float y, float alpha) {
        if (currentProgress < 0)
            return;

        // Adjust fill position and size by padding
        float fillX = x + fillPaddingX + 1;
        float fillY = y + fillPaddingY + 1;
        // Width of the smooth (non-segmented) fill in pixels
        float uncompensatedFillWidth = calculateFillWidth();

        // If segmented mode is enabled and total 'segments' > 1, draw only full segments progressively
        if (segmentedEnabled && segments > 1 && segmentWidthPx > 0f) {
            // Stepped drawing needs at least 2 segments and a computed segment width; otherwise
            // the smooth path below is used. When maxProgress is not positive, the segment count
            // stands in as the total, so progress is read directly in segment units.
            float total = maxProgress > 0f ? maxProgress : segments;
            float clampedProgress = MathUtils.clamp(currentProgress, 0f, total);
            // Convert progress into segment units unless they already match
            float filledUnits = total != segments ? clampedProgress / total * segments : clampedProgress;
            // Determine how many whole segments should be fully filled
            int fullSegments = (int) Math.floor(filledUnits);
            // Only whole segments are drawn. Max 100, 4 segments and progress 60 give 2.4 units,
            // so 2 segments fill and the remaining 0.4 stays empty.
            float partialWidth = fullSegments * segmentWidthPx;

            if (partialWidth > 0f) {
                float savedWidth = progressBarNP.getWidth();
                float savedHeight = progressBarNP.getHeight();
                // Draw only the area of full segments
                progressBarNP.setWidth(partialWidth);
                // The full-segment width is drawn untrimmed. The right offset stays 0 until
                // updateProgressBar runs again.
                progressBarNP.setRightOffset(0f);
                progressBarNP.draw(batch, fillX, fillY, alpha);
                // restore original size
                progressBarNP.setWidth(savedWidth);
                progressBarNP.setHeight(savedHeight);
            }
            // Draw shine clipped to partialWidth
            drawShine(batch, fillX, fillY, alpha, partialWidth);
            return;
        }

        // Default non-segmented path (progressive smooth fill)
        progressBarNP.draw(batch, fillX, fillY, alpha);
        drawShine(batch, fillX, fillY, alpha, uncompensatedFillWidth);
    }

    /**
     * Draws the shine overlay clipped to the current fill width when a shine drawable is present.
     *
     * @param batch     the sprite batch
     * @param fillX     the x position where the fill starts
     * @param fillY     the y position where the fill starts
     * @param alpha     the parent alpha
     * @param fillWidth the width of the current fill in pixels
     */
    protected void drawShine(Batch batch, float fillX, float fillY, float alpha, float fillWidth) {
        if (shine == null) return;
        if (fillWidth <= 0f) return;
        Drawable shineDrawable = shine.getDrawable();
        if (shineDrawable == null) return;

        // Current fill height
        float barHeight = progressBarNP.getHeight();

        // Compute padding offsets from the actual shine Cell (fallback to zeros)
        float cellPadLeft = 0f;
        float cellPadTop = 0f;
        float cellPadBottom = 0f;
        float cellPadRight = 0f;

        // Layout actor to make cell metrics valid
        if (shineWrapper != null) {
            // Sizing the wrapper makes the percent-based paddings resolve against the current
            // actor size when they are read below.
            shineWrapper.setSize(getWidth(), getHeight());
        }
        if (shineCell != null) {
            cellPadLeft = shineCell.getPadLeft();
            cellPadRight = shineCell.getPadRight();
            cellPadTop = shineCell.getPadTop();
            cellPadBottom = shineCell.getPadBottom();
        }

        // Resolve wrapper/cell size estimates
        float wrapperW = (shineCell != null) ? (shineCell.getFillX() > 0 ? Math.max(0f, getWidth() - cellPadLeft - cellPadRight) : shineCell.getPrefWidth()) : Math.max(0f, getWidth());
        float wrapperH = (shineCell != null) ? (shineCell.getFillY() > 0 ? Math.max(0f, getHeight() - cellPadTop - cellPadBottom) : shineCell.getPrefHeight()) : Math.max(0f, getHeight());

        // Clip to both current fill extents and available wrapper area
        float maxV = Math.max(0f, barHeight - cellPadTop - cellPadBottom);
        float vh = Math.min(wrapperH, maxV);
        // The shine starts cellPadLeft into the fill and ends at the fill edge, capped by the
        // wrapper width. A fill narrower than the left pad shows no shine.
        float visibleFillWidth = Math.max(0f, fillWidth - cellPadLeft);
        float vw = Math.min(wrapperW, visibleFillWidth);

        if (vw <= 0f || vh <= 0f) return;

        // Top-align the shine within the fill area
        float vx = fillX + cellPadLeft;
        // The shine is top-aligned, with its top cellPadTop below the top of the fill.
        float vy = fillY + barHeight - cellPadTop - vh;

        // Save/apply color and alpha of the shine image
        Color restore = batch.getColor();
        Color shineColor = shine.getColor();
        batch.setColor(shineColor.r, shineColor.g, shineColor.b, shineColor.a * alpha);

        // If regular drawable (non-ninepatch), perform simple UV clipping
        if (shineDrawable instanceof TextureRegionDrawable) {
            TextureRegionDrawable trd = (TextureRegionDrawable) shineDrawable;
            TextureRegion region = trd.getRegion();
            float regionWidth = region.getRegionWidth();
            float u = region.getU();
            float v = region.getV();
            float u2 = region.getU2();
            float v2 = region.getV2();
            // Keeps the division below defined for a zero-width region.
            float regionWidthPx = Math.max(1f, regionWidth);

            // This crops the texture instead of squashing it. A 100 px region drawn 40 px wide
            // uses the first 40% of its U range. Once vw exceeds the region width, the whole
            // region is stretched.
            float u2Clamped = u + (u2 - u) * Math.min(1f, vw / regionWidthPx);

            batch.draw(region.getTexture(), vx, vy, vw, vh, u, v, u2Clamped, v2);
        } else {
            shineDrawable.draw(batch, vx, vy, vw, vh);
        }

        // Restore batch color
        batch.setColor(restore);
    }

    /**
     * Hook for subclasses, called after the fill clip has been updated.
     */
    protected void updateShineClip() {
    }

    /**
     * Draws equally spaced vertical separators between segments when segmented mode is enabled.
     *
     * @param batch     the sprite batch
     * @param actorX    the actor's x position
     * @param actorY    the actor's y position
     */
    protected void drawSeparators(Batch batch, float actorX, float actorY) {
        if (separatorDrawable == null || !segmentedEnabled) return;
        if (segments <= 1 || segmentWidthPx <= 0f) return;
        float fillX = actorX + fillPaddingX + 1;
        float fillY = actorY + fillPaddingY + 1;
        float barHeight = progressBarNP.getHeight();
        // Draw thin vertical lines at boundaries between segments
        for (int i = 1; i < segments; i++) {
            // Lines sit on the boundaries between segments, segments - 1 of them, each centered on
            // its boundary. With 70 px segments and a 14 px width, the first line spans 63 to 77
            // px from the fill start.
            float cx = fillX + segmentWidthPx * i;
            float width = separatorWidthPx;
            float left = cx - width * 0.5f;
            separatorDrawable.draw(batch, left, fillY, width, barHeight);
        }
    }


    /**
     * Sets the maximum progress value and immediately updates the bar.
     * (setting the max progress value is instant to its current state)
     */
    public void setMaxProgress(float maxProgress) {
        // currentProgress is not rescaled, so the visible fill jumps to the new ratio at once
        // instead of animating.
        this.maxProgress = maxProgress;
        updateProgressBar();
    }

    /**
     * Sets the progress target; the bar animates towards it.
     *
     * @param currentProgress the progress value
     */
    public void setCurrentProgress(float currentProgress) {
        setCurrentProgress(currentProgress, false);
    }

    /**
     * Sets the current progress target and optionally snaps immediately without animating.
     *
     * @param currentProgress the progress value
     * @param setImmediately  whether to jump directly to the value without smooth transition
     */
    public void setCurrentProgress(float currentProgress, boolean setImmediately) {
        // Negative values are clamped to 0. With setImmediately, current and target become equal,
        // so the next update sees no distance and the callback does not run.
        currentProgress = Math.max(currentProgress, 0f);
        if (setImmediately) {
            this.currentProgress = currentProgress;
        }
        // Without setImmediately only the target changes, and act() moves currentProgress toward
        // it each frame.
        this.targetProgress = currentProgress;
    }

    /**
     * Sets fill padding (affects horizontal and vertical drawing insets equally).
     *
     * @param fillPadding padding in pixels applied to both X and Y
     */
    public void setFillPadding(int fillPadding) {
        // The draw position changes at once, but the fill size is recomputed from these values
        // only on the next sizeChanged or setRegion.
        this.fillPaddingX = fillPadding;
        this.fillPaddingY = fillPadding;
    }

    /**
     * Sets fill padding with different values for horizontal and vertical directions.
     *
     * @param fillPaddingX padding in pixels for the X axis
     * @param fillPaddingY padding in pixels for the Y axis
     */
    public void setFillPadding(int fillPaddingX, int fillPaddingY) {
        this.fillPaddingX = fillPaddingX;
        this.fillPaddingY = fillPaddingY;
    }

    /**
     * Sets a callback to be executed when {@link #currentProgress}
     * reaches {@link #targetProgress}.
     *
     * @param onTargetProgressReached the callback to run on reach
     */
    public void setOnTargetProgressReached(Runnable onTargetProgressReached) {
        this.onTargetProgressReached = onTargetProgressReached;
    }

    /**
     * Dynamically changes the border color if a border is set.
     * <p>
     * If no border is currently set, this method does nothing.
     * </p>
     *
     * @param color the new border color
     */
    public void setBorderColor(Color color) {
        // Each call fetches a new tinted drawable by the cached region name. With no border this
        // does nothing.
        if (border != null && borderRegionName != null) {
            // Set the new drawable with the same region name but updated color
            border.setDrawable(Resources.getDrawable(borderRegionName, color));
        }
    }

    /**
     * Replaces the shine drawable used to highlight the current fill area.
     *
     * @param shineDrawable the new shine drawable to use
     */
    public void setShineDrawable(Drawable shineDrawable) {
        // A bar built without shine has no shine image or wrapper, so the call is logged and
        // ignored.
        if (shine == null) {
            log.error("Trying to set shine drawable on a progress bar without shine");
            return;
        }
        shine.setDrawable(shineDrawable);
    }

    /**
     * Calculates the pixel width of the current progress fill.
     *
     * @return fill width in pixels
     */
    protected float calculateFillWidth() {
        if (maxProgress <= 0)
            return 0;

        float clamped = MathUtils.clamp(currentProgress, 0f, maxProgress);
        // For example, max 100, progress 40 and a 200 px fill give 80 px.
        return progressBarNP.getWidth() * (clamped / maxProgress);
    }

    /**
     * Builder for constructing a {@link UniversalProgressBar} with customizable layers and behavior.
     */
    public static class Builder {
        private final Color fillColor;
        private final String foreground;
        private String background = null;
        private Color backgroundColor = Color.WHITE;
        private String border = null;
        private Color borderColor = Color.WHITE;
        private ILabel label = null;
        private int labelPadTop = 0;
        private int labelPadLeft = 0;
        private int labelPadBottom = 0;
        private int labelPadRight = 0;
        private boolean updateLabelAutomatically = true;
        private int labelAlignment = Align.center;
        private String iconPath = null;
        private Color iconColor = Color.WHITE;
        private int iconAlignment = Align.left;
        private int iconSize = 0;
        private int iconPadTop = 0;
        private int iconPadLeft = 0;
        private int iconPadBottom = 0;
        private int iconPadRight = 0;
        private String shadowPath = null;
        private Color shadowColor = Color.WHITE;
        private String shinePath = null;
        private Color shineColor = Color.WHITE;
        private float shineVerticalPadPercent = 0.25f;
        private float shineHorizontalPadPercent = 0.07f;
        private int fillPaddingX = 0;
        private int fillPaddingY = 0;
        /**
         * The default 1000 is in pixels per second once the bar has a width and a positive max;
         * otherwise it is in progress units per second.
         */
        private float speed = 1000.0f;
        /**
         * With the default max of 1, progress is read as a fraction from 0 to 1.
         */
        private float maxProgress = 1.0f;
        // Segmentation: equal-width progressive segments
        private boolean segmentedEnabled = false;
        private int segments = 1;
        private String separatorRegion = null;
        private Color separatorColor = Color.WHITE;
        private float separatorWidthPx = 14;

        /**
         * Creates a builder with the given foreground drawable (fill) and fill color.
         * <p>
         * The foreground is rendered using {@link MaskedNinePatch}.
         * </p>
         *
         * @param foreground the region used for the progress fill (MaskedNinePatch source)
         * @param fillColor  the color to tint the fill region with
         */
        public Builder(String foreground, Color fillColor) {
            this.foreground = foreground;
            this.fillColor = fillColor;
        }

        /**
         * Sets a shadow overlay displayed at the bottom of the bar.
         *
         * @param path  the drawable used as shadow
         * @param color the shadow color/alpha multiplier
         */
        public Builder shadow(String path, Color color) {
            this.shadowPath = path;
            this.shadowColor = color;
            return this;
        }

        /**
         * Sets a shine/highlight overlay with explicit top/side padding percentages.
         *
         * @param path              the drawable used for shine overlay
         * @param color             the shine color/alpha multiplier
         * @param verticalPadPct    top padding as a fraction of wrapper height (0..1)
         * @param horizontalPadPct  left/right padding as a fraction of wrapper width (0..1)
         */
        public Builder shine(String path, Color color, float verticalPadPct, float horizontalPadPct) {
            this.shineVerticalPadPercent = verticalPadPct;
            this.shineHorizontalPadPercent = horizontalPadPct;
            // The paddings are set first; the two-argument overload then sets the path and color.
            return shine(path, color);
        }

        /**
         * Sets a shine/highlight overlay using default paddings.
         *
         * @param path  the drawable used for shine overlay
         * @param color the shine color/alpha multiplier
         */
        public Builder shine(String path, Color color) {
            this.shinePath = path;
            this.shineColor = color;
            return this;
        }

        /**
         * Sets the shine top padding as a fraction of the bar height.
         *
         * @param pct value in range [0..1]
         */
        public Builder shineVerticalPadPercent(float pct) {
            this.shineVerticalPadPercent = pct;
            return this;
        }

        /**
         * Sets the shine side padding as a fraction of the bar width.
         *
         * @param pct value in range [0..1]
         */
        public Builder shineHorizontalPadPercent(float pct) {
            this.shineHorizontalPadPercent = pct;
            return this;
        }

        /**
         * Sets the background drawable, which is rendered behind progress bar layers.
         *
         * @param background the background drawable name
         * @param backgroundColor the background color multiplier
         */
        public Builder background(String background, Color backgroundColor) {
            this.background = background;
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets the border drawable, which is rendered on top of the other layers (except label and icon).
         *
         * @param border the border drawable name
         * @param borderColor border color multiplier
         */
        public Builder border(String border, Color borderColor) {
            this.border = border;
            this.borderColor = borderColor;
            return this;
        }

        /**
         * Sets an optional label to draw inside the bar.
         *
         * @param label ILabel instance to display
         */
        public Builder label(ILabel label) {
            this.label = label;
            return this;
        }

        /**
         * Sets padding stick to the borders for the label.
         */
        public Builder labelPad(int top, int left, int bottom, int right) {
            this.labelPadTop = top;
            this.labelPadLeft = left;
            this.labelPadBottom = bottom;
            this.labelPadRight = right;
            return this;
        }

        /**
         * Defines how the label should be aligned within the bar.
         * <p>
         * Supports any combination of {@link Align#left},
         * {@link Align#right}, {@link Align#center},
         * {@link Align#top}, {@link Align#bottom}.
         * </p>
         *
         * @param alignment Align value (default: Align.center)
         */
        public Builder labelAlignment(int alignment) {
            this.labelAlignment = alignment;
            return this;
        }

        /**
         * Sets the icon drawable.
         *
         * @param iconPath drawable name of the icon
         */
        public Builder iconPath(String iconPath) {
            this.iconPath = iconPath;
            return this;
        }

        /**
         * Sets the icon size.
         *
         * @param iconSize icon size
         */
        public Builder iconSize(int iconSize) {
            this.iconSize = iconSize;
            return this;
        }

        /**
         * Sets the icon color.
         *
         * @param iconColor icon color
         */
        public Builder iconColor(Color iconColor) {
            this.iconColor = iconColor;
            return this;
        }

        /**
         * Sets the icon alignment.
         *
         * @param iconAlignment {@link Align} for the icon (e.g., left or right)
         */
        public Builder iconAlignment(int iconAlignment) {
            this.iconAlignment = iconAlignment;
            return this;
        }

        /**
         * Sets paddings stick to the borders for the icon.
         */
        public Builder iconPad(int left, int right) {
            this.iconPadLeft = left;
            this.iconPadRight = right;
            return this;
        }

        /**
         * Sets paddings stick to the borders for the icon.
         */
        public Builder iconPad(int top, int left, int bottom, int right) {
            this.iconPadTop = top;
            this.iconPadLeft = left;
            this.iconPadBottom = bottom;
            this.iconPadRight = right;
            return this;
        }

        /**
         * Enables or disables automatically updating the label text with current/max values.
         *
         * @param update true to auto-update as {@code current/max}
         */
        public Builder updateLabelAutomatically(boolean update) {
            this.updateLabelAutomatically = update;
            return this;
        }

        /**
         * Sets the same inner fill padding for both directions.
         *
         * @param padding pixels inset to apply
         */
        public Builder fillPadding(int padding) {
            this.fillPaddingX = padding;
            this.fillPaddingY = padding;
            return this;
        }

        /**
         * Sets separate inner fill paddings for X and Y directions.
         *
         * @param padX horizontal inset in pixels
         * @param padY vertical inset in pixels
         */
        public Builder fillPadding(int padX, int padY) {
            this.fillPaddingX = padX;
            this.fillPaddingY = padY;
            return this;
        }

        /**
         * Sets the progress speed (per second).
         *
         * @param speed animation speed for progress transitions
         */
        public Builder speed(float speed) {
            this.speed = speed;
            return this;
        }

        /**
         * Sets the maximum progress value.
         *
         * @param maxProgress the value representing full capacity
         */
        public Builder maxProgress(float maxProgress) {
            this.maxProgress = maxProgress;
            return this;
        }

        /**
         * Enables progressive segmentation of the bar into equal segments.
         * Segments are computed based on the bar width.
         *
         * @param enabled whether segmentation is enabled
         */
        public Builder segmented(boolean enabled) {
            this.segmentedEnabled = enabled;
            return this;
        }

        /**
         * Sets the number of equal segments. When segmentation is enabled, fill expands in
         * increments of (contentWidth / segments).
         *
         * @param segments number of segments (>= 1)
         */
        public Builder segments(int segments) {
            // The count is clamped to at least 1. A count of 1 still draws the smooth fill with no
            // separators.
            this.segments = Math.max(1, segments);
            return this;
        }


        /**
         * Sets a separator drawable to draw between equal-width segments (only used when segmentation is enabled).
         */
        public Builder separator(String region, Color separatorColor, float width) {
            this.separatorRegion = region;
            this.separatorColor = separatorColor == null ? Color.WHITE : separatorColor;
            // The width is kept at least 1 px, and a null color falls back to white.
            this.separatorWidthPx = Math.max(1f, width);
            return this;
        }

        /**
         * Finalizes and creates the configured progress bar instance.
         *
         * @return the built universal progress bar
         */
        public UniversalProgressBar build() {
            return new UniversalProgressBar(this);
        }
    }
}
