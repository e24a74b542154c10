/*
 * Draws a progress bar as a scene2d Table whose fill is a MaskedNinePatch, cut back from one side
 * by a pixel offset, with an optional background, border, shadow, label, icon, shine and segment
 * separators, all built once from a Builder. Callers set a target with setCurrentProgress, and
 * each act frame calls update, which moves currentProgress toward that target at the configured
 * speed. updateProgressBar then turns the value into an offset through applyOffsetPx. In this
 * class the fill's size is set only in sizeChanged and setRegion, so the pixel-based animation and
 * segment sizes depend on layout having run. Each frame draws the background, fill and shine
 * first, then the child actors, then the separators.
 */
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
 * A Table whose background pass also paints the fill, so the shadow, border, label and icon actors
 * added in the constructor are drawn over the fill in the order they were added.
 */
public class OrientedUniversalProgressBar extends Table {

    private static final Logger log = LoggerFactory.getLogger(OrientedUniversalProgressBar.class);
    /**
     * Chooses which side of the nine-patch is trimmed in applyOffsetPx, and whether the main axis
     * is width or height.
     */
    private final ProgressBar.Orientation orientation;
    private final MaskedNinePatch progressBarNP;
    /**
     * Used as pixels per second along the fill axis when the fill has a size, and as progress
     * units per second otherwise.
     */
    private final float speed;
    private int fillPaddingX;
    private int fillPaddingY;
    private float maxProgress;
    /**
     * currentProgress is the shown value, and targetProgress is where update is moving it. Only
     * update and setCurrentProgress change them.
     */
    private float currentProgress;
    private float targetProgress;
    /**
     * Seconds left at the current speed, recomputed on every update. It is infinite when speed is
     * not positive.
     */
    private float timeToReachTarget;
    private boolean segmentedEnabled;
    private int segments;
    /**
     * Length of one segment along the axis. It stays 0 unless segmented mode is on and the axis
     * has a size, and a value of 0 turns off segmented drawing and separators.
     */
    private float segmentSizePx = 0f;
    private Drawable separatorDrawable = null;
    /**
     * The default thickness only applies if a separator region is set, because the constructor
     * overwrites it with the Builder's value only in that case.
     */
    private float separatorWidthPx = 14f;
    private Image shine;
    /**
     * shineWrapper is never added as a child. drawShine sizes it to the bar so the percentage pads
     * on shineCell resolve, and then paints the shine itself.
     */
    private Table shineWrapper;
    private Cell<Image> shineCell;
    private Image shadow;
    private Image border;
    private ILabel label;
    private Image icon;
    private Table iconWrapper;
    private Cell<Image> iconCell;
    private Runnable onTargetProgressReached;
    private boolean updateLabelAutomatically;
    private String borderRegionName;

    /**
     * Resolves every optional drawable through Resources, and only a non-null path or label
     * creates its actor. Actors are added in the order shadow, border, label, icon, which fixes
     * their drawing order above the fill.
     */
    protected OrientedUniversalProgressBar(Builder builder) {
        updateLabelAutomatically = builder.updateLabelAutomatically;
        orientation = builder.orientation;
        TextureAtlas.AtlasRegion fg = API.get(Resources.class).getRegion(builder.foreground);
        progressBarNP = new MaskedNinePatch(fg, builder.fillColor);

        if (builder.background != null) {
            setBackground(Resources.getDrawable(builder.background, builder.backgroundColor));
        }

        if (builder.shinePath != null) {
            shine = new Image(Resources.getDrawable(builder.shinePath, builder.shineColor));

            shineWrapper = new Table();
            // The percentages are measured against shineWrapper's own size, which drawShine sets
            // to the bar's size before it reads the pads.
            Value topPad = Value.percentHeight(builder.shineVerticalPadPercent, shineWrapper);
            Value sidePad = Value.percentWidth(builder.shineHorizontalPadPercent, shineWrapper);

            shineCell = shineWrapper.add(shine)
                    .growX()
                    .padLeft(sidePad)
                    .padRight(sidePad)
                    .expandY()
                    .top()
                    .padTop(topPad);
        }
        if (builder.shadowPath != null) {
            shadow = new Image(Resources.getDrawable(builder.shadowPath, builder.shadowColor));

            Table bottomWrap = new Table();
            // Fill-parent wrappers track the bar's size, so the shadow stays aligned to the bottom
            // edge and the label and icon keep their alignment after a resize.
            bottomWrap.setFillParent(true);
            bottomWrap.add(shadow).growX().expandY().bottom();

            addActor(bottomWrap);
        }

        if (builder.border != null) {
            // The region name is kept so setBorderColor can rebuild the border drawable in a new
            // tint.
            borderRegionName = builder.border;
            border = new Image(Resources.getDrawable(borderRegionName, builder.borderColor));
            border.setFillParent(true);
            addActor(border);
        }

        if (builder.label != null) {
            label = builder.label;
            Table labelWrapper = new Table();
            labelWrapper.setFillParent(true);
            labelWrapper
                    .add(label)
                    .pad(builder.labelPadTop, builder.labelPadLeft, builder.labelPadBottom, builder.labelPadRight)
                    .expand()
                    .align(builder.labelAlignment);
            addActor(labelWrapper);
        }
        if (builder.iconPath != null) {
            icon = new Image(Resources.getDrawable(builder.iconPath, builder.iconColor), Scaling.fit);

            iconWrapper = new Table();
            iconWrapper.setFillParent(true);
            iconCell = iconWrapper.add(icon)
                    .size(builder.iconSize)
                    .expand()
                    .align(builder.iconAlignment)
                    .pad(builder.iconPadTop, builder.iconPadLeft, builder.iconPadBottom, builder.iconPadRight);
            addActor(iconWrapper);
        }

        fillPaddingX = builder.fillPaddingX;
        fillPaddingY = builder.fillPaddingY;
        maxProgress = builder.maxProgress;
        speed = builder.speed;
        currentProgress = 0f;
        targetProgress = 0f;
        segmentedEnabled = builder.segmentedEnabled;
        // Any count below 1 becomes 1, so later divisions by segments never divide by zero.
        segments = Math.max(1, builder.segments);

        if (builder.separatorRegion != null) {
            separatorDrawable = Resources.getDrawable(builder.separatorRegion, builder.separatorColor);
            separatorWidthPx = builder.separatorWidthPx;
        }
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void setOnTargetProgressReached(Runnable runnable) {
        this.onTargetProgressReached = runnable;
    }

    public ILabel getLabel() {
        return label;
    }

    public Image getIcon() {
        return icon;
    }

    public void setFillColor(Color color) {
        progressBarNP.setFillColor(color);
    }

    /**
     * Swaps the fill texture. If the bar has not been laid out yet, it returns after the swap, and
     * sizeChanged sizes the fill later. Otherwise it resizes the fill the same way sizeChanged
     * does, clamped at 0, and reapplies the offset.
     */
    public void setRegion(TextureAtlas.AtlasRegion region) {
        progressBarNP.setRegion(region);
        if (getWidth() <= 0 || getHeight() <= 0) return;

        float width = Math.max(0, getWidth() - fillPaddingX * 2 - 2);
        float height = Math.max(0, getHeight() - fillPaddingY * 2 - 2);

        progressBarNP.setWidth(width);
        progressBarNP.setHeight(height);
        updateProgressBar();
    }

    /**
     * Fits the fill inside the fill padding plus a 1px margin on each side. For example, width 300
     * and fillPaddingX 10 give a fill width of 300 - 20 - 2 = 278, and drawProgress starts it at x
     * + 11. With segments on, the axis is split evenly, so a fill 200px wide with 4 segments gives
     * 50px segments.
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        progressBarNP.setWidth(getWidth() - fillPaddingX * 2 - 2);
        progressBarNP.setHeight(getHeight() - fillPaddingY * 2 - 2);
        if (segmentedEnabled) {
            float axisSize = getAxisSizePx();
            segmentSizePx = (segments > 0 && axisSize > 0f) ? axisSize / segments : 0f;
        } else {
            segmentSizePx = 0f;
        }

        updateProgressBar();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        update(delta);
    }

    /**
     * Has two ways to animate. Before the fill has a size, or when maxProgress is not positive, it
     * moves in progress units. Otherwise it moves the unfilled pixel offset, so speed is measured
     * in pixels.
     */
    protected void update(float delta) {
        float axisSize = getAxisSizePx();
        if (maxProgress <= 0 || axisSize <= 0) {
            // No usable pixel axis: animate directly in progress units
            float remainingDistance = Math.abs(targetProgress - currentProgress);
            // remainingDistance / timeToReachTarget * delta reduces to speed * delta. With speed
            // 200 and delta 0.1, the value moves by 20 units unless the arrival branch snaps it to
            // the target.
            timeToReachTarget = speed > 0 ? remainingDistance / speed : Float.POSITIVE_INFINITY;

            if (delta >= timeToReachTarget) {
                if (currentProgress != targetProgress && onTargetProgressReached != null) {
                    onTargetProgressReached.run();
                }
                currentProgress = targetProgress;

            } else {
                if (timeToReachTarget < Float.POSITIVE_INFINITY) {
                    float progressDelta = remainingDistance / timeToReachTarget * delta;
                    if (currentProgress < targetProgress) {
                        currentProgress = currentProgress + progressDelta;
                    } else {
                        currentProgress = currentProgress - progressDelta;
                    }
                }
            }

            updateProgressBar();

            // The text is truncated, not rounded. For example, 37.8 of 100 shows as "37/100".
            if (label != null && updateLabelAutomatically) {
                label.setText((int) currentProgress + "/" + (int) maxProgress);
            }
            return;
        }

        // Animate the unfilled offset in pixels so speed is measured in px per second
        float currentSizePx = (maxProgress - MathUtils.clamp(currentProgress, 0f, maxProgress)) / maxProgress * axisSize;
        float targetSizePx = (maxProgress - MathUtils.clamp(targetProgress, 0f, maxProgress)) / maxProgress * axisSize;

        float distancePx = Math.abs(targetSizePx - currentSizePx);
        // When speed is not positive, the method returns before moving or redrawing, so in this
        // branch currentProgress changes only through setCurrentProgress with ignoreSpeed.
        if (speed <= 0) {
            timeToReachTarget = Float.POSITIVE_INFINITY;
            return;
        }
        timeToReachTarget = distancePx / speed;

        // The callback runs before currentProgress is set, so it still sees the previous value. It
        // runs only if this arrival frame finds current and the clamped target different. A jump
        // made with ignoreSpeed therefore never fires it.
        if (delta >= timeToReachTarget) {
            if (currentProgress != MathUtils.clamp(targetProgress, 0f, maxProgress) && onTargetProgressReached != null) {
                onTargetProgressReached.run();
            }
            currentProgress = MathUtils.clamp(targetProgress, 0f, maxProgress);
        } else {
            // Continuing the example at speed 200 and delta 0.016: toMove is 3.2, so the unfilled
            // size becomes 396.8px, normalized is 0.008, and currentProgress is 0.8. The min and
            // max calls stop it from passing the target.
            float toMove = speed * delta;
            if (currentSizePx < targetSizePx) {
                currentSizePx = Math.min(currentSizePx + toMove, targetSizePx);
            } else {
                currentSizePx = Math.max(currentSizePx - toMove, targetSizePx);
            }
            float normalized = 1f - (currentSizePx / axisSize);
            currentProgress = MathUtils.clamp(normalized * maxProgress, 0f, maxProgress);
        }

        updateProgressBar();

        if (label != null && updateLabelAutomatically) {
            label.setText((int) currentProgress + "/" + (int) maxProgress);
        }
    }

    /**
     * Maps progress to the unfilled length trimmed from the fill. For example, max 100, current 25
     * and axis 200 give (100 - 25) / 100 * 200 = 150px trimmed, leaving 50px filled. When max is
     * not positive, the whole axis is trimmed and no fill shows.
     */
    protected void updateProgressBar() {
        float axisSize = getAxisSizePx();
        if (maxProgress <= 0f) {
            applyOffsetPx(axisSize);
            return;
        }

        float clamped = MathUtils.clamp(currentProgress, 0f, maxProgress);
        float offsetPx = (maxProgress - clamped) / maxProgress * axisSize;
        applyOffsetPx(offsetPx);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Separators are drawn after super.draw, so they sit above the fill and every child actor,
        // including the border and label.
        drawSeparators(batch, getX(), getY());
    }

    /**
     * With a border, the background is inset by 1px on every side so it fits inside the border's
     * outline. Without a border, the default Table background drawing is used. In both cases the
     * fill is drawn afterwards in the same pass.
     */
    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        if (border != null && border.getDrawable() != null) {
            if (getBackground() != null) {
                Color color = getColor();
                batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

                getBackground().draw(batch, x + 1, y + 1, getWidth() - 2, getHeight() - 2);
            }
        } else {
            super.drawBackground(batch, parentAlpha, x, y);
        }
        drawProgress(batch, x, y, parentAlpha);
    }

    protected void drawProgress(Batch batch, float x, float y, float parentAlpha) {
        // Only a negative currentProgress skips the fill, and setCurrentProgress never stores one.
        if (currentProgress < 0) return;

        float drawX = x + fillPaddingX + 1;
        float drawY = y + fillPaddingY + 1;

        float w = progressBarNP.getWidth();
        float h = progressBarNP.getHeight();

        float ratio = calculateFillRatio();
        float fillWidth = isHorizontal() ? w * ratio : w;
        float fillHeight = isHorizontal() ? h : h * ratio;

        // Segmented mode draws only whole segments. Example: 4 segments of 50px and progress 60 of
        // 100 give floor(0.6 * 4) = 2 segments, so 100px are filled and the offset is 200 - 100 =
        // 100px.
        if (segmentedEnabled && segments > 1 && segmentSizePx > 0f) {
            float clampedProgress = MathUtils.clamp(currentProgress, 0f, maxProgress);

            float axisSize = getAxisSizePx();

            // Only whole segments are drawn filled
            int filledSegments = (int) Math.floor((clampedProgress / maxProgress) * segments);
            filledSegments = MathUtils.clamp(filledSegments, 0, segments);
            float filledPx = filledSegments * segmentSizePx;

            applyOffsetPx(Math.max(0f, axisSize - filledPx));
            progressBarNP.draw(batch, drawX, drawY, parentAlpha);

            // Puts the continuous offset back after drawing, so between draws the nine-patch
            // matches what updateProgressBar set and not the rounded-down segment view.
            applyOffsetPx((maxProgress - clampedProgress) / maxProgress * axisSize);

            float shineFillWidth = isHorizontal() ? filledPx : w;
            float shineFillHeight = isHorizontal() ? h : filledPx;
            drawShine(batch, drawX, drawY, parentAlpha, shineFillWidth, shineFillHeight);

        } else {
            progressBarNP.draw(batch, drawX, drawY, parentAlpha);
            drawShine(batch, drawX, drawY, parentAlpha, fillWidth, fillHeight);
        }
    }

    /**
     * The fill size passed in limits how far the shine reaches along the axis. Pads come from
     * shineCell once shineWrapper has been sized to the bar, and the height is never allowed to
     * exceed the fill's height minus the vertical pads. Any zero size returns early without
     * drawing.
     */
    protected void drawShine(Batch batch, float x, float y, float parentAlpha, float fillWidth, float fillHeight) {
        if (shine == null) return;

        Drawable d = shine.getDrawable();
        if (d == null) return;

        float w = progressBarNP.getWidth();
        float h = progressBarNP.getHeight();

        fillWidth = Math.max(0f, Math.min(fillWidth, w));
        fillHeight = Math.max(0f, Math.min(fillHeight, h));
        if (fillWidth <= 0f || fillHeight <= 0f) return;

        if (shineWrapper != null) {
            shineWrapper.setSize(getWidth(), getHeight());
        }

        float padLeft = 0f;
        float padRight = 0f;
        float padTop = 0f;
        float padBottom = 0f;
        float cellWidth;
        float cellHeight;
        if (shineCell != null) {
            padLeft = shineCell.getPadLeft();
            padRight = shineCell.getPadRight();
            padTop = shineCell.getPadTop();
            padBottom = shineCell.getPadBottom();

            cellWidth = shineCell.getFillX() > 0f ? Math.max(0f, getWidth() - padLeft - padRight) : shineCell.getPrefWidth();
            cellHeight = shineCell.getFillY() > 0f ? Math.max(0f, getHeight() - padTop - padBottom) : shineCell.getPrefHeight();
        } else {
            cellWidth = Math.max(0f, getWidth());
            cellHeight = Math.max(0f, getHeight());
        }

        cellHeight = Math.min(cellHeight, Math.max(0f, h - padTop - padBottom));
        if (cellWidth <= 0f || cellHeight <= 0f) return;

        float drawX;
        float drawY;
        if (isHorizontal()) {
            // HORIZONTAL_RIGHT fills from the right edge, so the shine is anchored at x + w -
            // padRight and stays within the filled width. Other horizontal bars anchor it at the
            // left pad.
            if (orientation == ProgressBar.Orientation.HORIZONTAL_RIGHT) {
                cellWidth = Math.min(cellWidth, Math.max(0f, fillWidth - padRight));
                drawX = x + w - padRight - cellWidth;
            } else {
                cellWidth = Math.min(cellWidth, Math.max(0f, fillWidth - padLeft));
                drawX = x + padLeft;
            }
            if (cellWidth <= 0f) return;
            drawY = y + h - padTop - cellHeight;
        } else {
            cellHeight = Math.min(cellHeight, Math.max(0f, fillHeight - padTop));
            drawX = x + padLeft;
            if (cellHeight <= 0f) return;
            // VERTICAL_BOTTOM fills upward, so the shine hangs from the top of the filled part.
            // Other vertical bars hang it from the fill's top edge.
            if (orientation == ProgressBar.Orientation.VERTICAL_BOTTOM) {
                drawY = y + fillHeight - padTop - cellHeight;
            } else {
                drawY = y + h - padTop - cellHeight;
            }
        }

        // The batch color is restored at the end so the shine tint does not carry over to later
        // draws.
        Color old = batch.getColor();
        Color shineColor = shine.getColor();
        batch.setColor(shineColor.r, shineColor.g, shineColor.b, shineColor.a * parentAlpha);

        if (d instanceof TextureRegionDrawable) {
            // Crop the texture coordinates instead of stretching the region
            TextureRegion tr = ((TextureRegionDrawable) d).getRegion();
            float regionWidth = tr.getRegionWidth();
            float regionHeight = tr.getRegionHeight();

            float u1 = tr.getU();
            float v1 = tr.getV();
            float u2 = tr.getU2();
            float v2 = tr.getV2();

            if (isHorizontal()) {
                // Shrinking the texture coordinates shows part of the region at its own scale. A
                // 64px-wide region in a 32px cell has scale 0.5, so only the left half of the
                // texture is drawn. The scale never goes above 1, and the divisor is at least 1.
                float scale = Math.min(1f, cellWidth / Math.max(1f, regionWidth));
                u2 = u1 + (u2 - u1) * scale;
                batch.draw(tr.getTexture(), drawX, drawY, cellWidth, cellHeight, u1, v1, u2, v2);
            } else {
                float scale = Math.min(1f, cellHeight / Math.max(1f, regionHeight));
                // In the vertical case, v2 is kept and v1 is moved, so the crop keeps the part of
                // the region nearest v2.
                v1 = v2 - (v2 - v1) * scale;
                batch.draw(tr.getTexture(), drawX, drawY, cellWidth, cellHeight, u1, v1, u2, v2);
            }
        } else {
            d.draw(batch, drawX, drawY, cellWidth, cellHeight);
        }

        batch.setColor(old);
    }

    /**
     * Draws one separator at each inner segment boundary, segments - 1 in all, centred on it. With
     * 50px segments and a thickness of 14, the first separator spans drawX + 43 to drawX + 57
     * across the full fill height.
     */
    protected void drawSeparators(Batch batch, float x, float y) {
        if (separatorDrawable == null || !segmentedEnabled || segments <= 1 || segmentSizePx <= 0f)
            return;

        float drawX = x + fillPaddingX + 1f;
        float drawY = y + fillPaddingY + 1f;
        float w = progressBarNP.getWidth();
        float h = progressBarNP.getHeight();

        if (isHorizontal()) {
            for (int i = 1; i < segments; i++) {
                float px = drawX + i * segmentSizePx;
                float thick = separatorWidthPx;
                separatorDrawable.draw(batch, px - thick * 0.5f, drawY, thick, h);
            }
        } else {
            for (int i = 1; i < segments; i++) {
                float py = drawY + i * segmentSizePx;
                float thick = separatorWidthPx;
                separatorDrawable.draw(batch, drawX, py - thick * 0.5f, w, thick);
            }
        }
    }

    /**
     * Redraws the fill right away with the new maximum. The label text and the animation pick up
     * the change on the next update.
     */
    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        updateProgressBar();
    }

    public void setCurrentProgress(float progress) {
        setCurrentProgress(progress, false);
    }

    /**
     * Negative values become 0, and values above maxProgress are kept and clamped only when update
     * and drawing read them. Without ignoreSpeed, only the target changes and update animates
     * toward it. With ignoreSpeed, currentProgress is also set here, so the next update finds no
     * distance left.
     */
    public void setCurrentProgress(float progress, boolean ignoreSpeed) {
        progress = Math.max(progress, 0f);
        if (ignoreSpeed) {
            currentProgress = progress;
        }

        targetProgress = progress;
    }

    /**
     * These values are read while drawing, but the fill's size is rebuilt from them only in
     * sizeChanged and setRegion.
     */
    public void setFillPadding(int xy) {
        this.fillPaddingX = xy;
        this.fillPaddingY = xy;
    }

    public void setFillPadding(int x, int y) {
        this.fillPaddingX = x;
        this.fillPaddingY = y;
    }

    /**
     * Works only on bars built with a border, because a new drawable is made from the region name
     * stored at construction.
     */
    public void setBorderColor(Color color) {
        if (border != null & borderRegionName != null) {
            border.setDrawable(Resources.getDrawable(borderRegionName, color));
        }
    }

    public void setShineDrawable(Drawable drawable) {
        if (shine == null) {
            log.error("Trying to set shine drawable on a progress bar without shine");
            return;
        }
        shine.setDrawable(drawable);
    }

    /**
     * Recomputes the segment size only while segmented mode is on. When the fill has no size yet,
     * it is left at 0 until sizeChanged runs. invalidateHierarchy asks the layout to run again.
     */
    public void setSegments(int segments) {
        this.segments = Math.max(1, segments);
        if (segmentedEnabled) {
            float axis = getAxisSizePx();
            this.segmentSizePx = axis > 0f ? axis / this.segments : 0f;
        }
        invalidateHierarchy();
    }

    /**
     * The flag is set before setSegments so that the segment size is computed in the same call.
     */
    public void enableSegmented(int segments) {
        this.segmentedEnabled = true;
        setSegments(segments);
    }

    private boolean isHorizontal() {
        return orientation == ProgressBar.Orientation.HORIZONTAL_LEFT || orientation == ProgressBar.Orientation.HORIZONTAL_RIGHT;
    }

    /**
     * The fill's size along the axis, after fill padding and the 1px margins set in sizeChanged or
     * setRegion.
     */
    private float getAxisSizePx() {
        return isHorizontal() ? progressBarNP.getWidth() : progressBarNP.getHeight();
    }

    /**
     * Example: 25 of 100 gives 0.25. Values outside 0 to max are clamped first, and a non-positive
     * max gives 0.
     */
    private float calculateFillRatio() {
        if (maxProgress <= 0f) return 0f;
        return MathUtils.clamp(currentProgress, 0f, maxProgress) / maxProgress;
    }

    /**
     * Trims the side opposite the fill's anchor. HORIZONTAL_LEFT trims the right edge so the fill
     * grows from the left, and VERTICAL_BOTTOM trims the top so it grows upward. A negative offset
     * is treated as 0.
     */
    private void applyOffsetPx(float offsetPx) {
        offsetPx = Math.max(0f, offsetPx);
        switch (orientation) {
            case HORIZONTAL_LEFT -> progressBarNP.setRightOffset(offsetPx);
            case HORIZONTAL_RIGHT -> progressBarNP.setLeftOffset(offsetPx);
            case VERTICAL_TOP -> progressBarNP.setBottomOffset(offsetPx);
            case VERTICAL_BOTTOM -> progressBarNP.setTopOffset(offsetPx);
        }
    }

    /**
     * Holds the options for one bar. Only foreground and fillColor are required, and a null color
     * passed to any setter falls back to white. build does not reset the Builder, so each call
     * makes a new bar from the same settings.
     */
    public static class Builder {
        private final String foreground;
        private final Color fillColor;
        private ProgressBar.Orientation orientation = ProgressBar.Orientation.HORIZONTAL_LEFT;
        private String background = null;
        private Color backgroundColor = Color.WHITE;
        private String border = null;
        private Color borderColor = Color.WHITE;
        private ILabel label = null;
        private int labelAlignment = Align.center;
        private int labelPadTop = 0;
        private int labelPadLeft = 0;
        private int labelPadBottom = 0;
        private int labelPadRight = 0;
        private String iconPath = null;
        private int iconSize = 50;
        private Color iconColor = Color.WHITE;
        private int iconAlignment = Align.left;
        private int iconPadTop = 0;
        private int iconPadLeft = 0;
        private int iconPadBottom = 0;
        private int iconPadRight = 0;
        private boolean updateLabelAutomatically = true;
        private int fillPaddingX = 0;
        private int fillPaddingY = 0;
        /**
         * The default speed of 200 is read as pixels per second once the fill has a size, and as
         * progress units per second before that.
         */
        private float speed = 200f;
        private float maxProgress = 100f;
        private boolean segmentedEnabled = false;
        private int segments = 1;
        private String separatorRegion = null;
        private Color separatorColor = Color.WHITE;
        private float separatorWidthPx = 14f;

        private String shinePath = null;
        private Color shineColor = Color.WHITE;
        private float shineVerticalPadPercent = 0f;
        private float shineHorizontalPadPercent = 0f;

        private String shadowPath = null;
        private Color shadowColor = Color.WHITE;

        public Builder(String foreground, Color fillColor) {
            this.foreground = foreground;
            this.fillColor = fillColor;
        }

        public Builder orientation(ProgressBar.Orientation orientation) {
            if (orientation != null) this.orientation = orientation;
            return this;
        }

        public Builder background(String drawablePath, Color color) {
            this.background = drawablePath;
            this.backgroundColor = color != null ? color : Color.WHITE;
            return this;
        }

        public Builder border(String drawablePath, Color color) {
            this.border = drawablePath;
            this.borderColor = color != null ? color : Color.WHITE;
            return this;
        }

        public Builder label(ILabel label) {
            this.label = label;
            return this;
        }

        public Builder labelPad(int top, int left, int bottom, int right) {
            this.labelPadTop = top;
            this.labelPadLeft = left;
            this.labelPadBottom = bottom;
            this.labelPadRight = right;
            return this;
        }

        public Builder labelAlignment(int alignment) {
            this.labelAlignment = alignment;
            return this;
        }

        public Builder iconPath(String path) {
            this.iconPath = path;
            return this;
        }

        public Builder iconSize(int size) {
            this.iconSize = size;
            return this;
        }

        public Builder iconColor(Color color) {
            this.iconColor = color != null ? color : Color.WHITE;
            return this;
        }

        public Builder iconAlignment(int alignment) {
            this.iconAlignment = alignment;
            return this;
        }

        /**
         * The two-argument form changes only the left and right pads and keeps the top and bottom
         * pads.
         */
        public Builder iconPad(int left, int right) {
            this.iconPadLeft = left;
            this.iconPadRight = right;
            return this;
        }

        public Builder iconPad(int top, int left, int bottom, int right) {
            this.iconPadTop = top;
            this.iconPadLeft = left;
            this.iconPadBottom = bottom;
            this.iconPadRight = right;
            return this;
        }

        public Builder updateLabelAutomatically(boolean updateLabelAutomatically) {
            this.updateLabelAutomatically = updateLabelAutomatically;
            return this;
        }

        public Builder fillPadding(int padding) {
            this.fillPaddingX = padding;
            this.fillPaddingY = padding;
            return this;
        }

        public Builder fillPadding(int x, int y) {
            this.fillPaddingX = x;
            this.fillPaddingY = y;
            return this;
        }

        public Builder speed(float speed) {
            this.speed = speed;
            return this;
        }

        public Builder maxProgress(float maxProgress) {
            this.maxProgress = maxProgress;
            return this;
        }

        public Builder segmented(boolean enabled) {
            this.segmentedEnabled = enabled;
            return this;
        }

        /**
         * Counts below 1 are raised to 1. The constructor applies the same floor again.
         */
        public Builder segments(int segments) {
            this.segments = Math.max(1, segments);
            return this;
        }

        public Builder separator(String drawablePath, Color color, float widthPx) {
            this.separatorRegion = drawablePath;
            this.separatorColor = color != null ? color : Color.WHITE;
            // Thickness is held at 1px or more so every separator has a visible width.
            this.separatorWidthPx = Math.max(1f, widthPx);
            return this;
        }

        public Builder shine(String drawablePath, Color color, float verticalPadPercent, float horizontalPadPercent) {
            this.shinePath = drawablePath;
            this.shineColor = color != null ? color : Color.WHITE;
            this.shineVerticalPadPercent = verticalPadPercent;
            this.shineHorizontalPadPercent = horizontalPadPercent;
            return this;
        }

        /**
         * Uses no pads, and both percentage pads are 0.
         */
        public Builder shine(String drawablePath, Color color) {
            return shine(drawablePath, color, 0, 0);
        }

        public Builder shineVerticalPadPercent(float shineVerticalPadPercent) {
            this.shineVerticalPadPercent = shineVerticalPadPercent;
            return this;
        }

        public Builder shineHorizontalPadPercent(float shineHorizontalPadPercent) {
            this.shineHorizontalPadPercent = shineHorizontalPadPercent;
            return this;
        }

        public Builder shadow(String drawablePath, Color color) {
            this.shadowPath = drawablePath;
            this.shadowColor = color != null ? color : Color.WHITE;
            return this;
        }

        /**
         * The foreground region is looked up from Resources at this point, so the named region
         * must already be loaded.
         */
        public OrientedUniversalProgressBar build() {
            return new OrientedUniversalProgressBar(this);
        }
    }
}
