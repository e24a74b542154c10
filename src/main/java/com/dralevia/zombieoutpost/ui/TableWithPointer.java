/*
 * A Table that draws a bubble background with a pointer image sticking out of one of its four
 * sides. The constructor runs preAssemble, then initBubble, adds the bubble filling the table, and
 * adds the pointer as a free child that the table layout does not place. Each layout pass
 * positions the pointer, sets its drawable and rotates it for the current alignment, and records
 * the axis that the next pass uses for centring. Style holds resource names and tint colours and
 * builds drawables on demand through Resources, and act invalidates every frame so layout runs
 * again each frame.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

public class TableWithPointer extends Table {

    /**
     * White squircle bubble with only a bottom pointer, so other sides use the bottom pointer
     * rotated.
     */
    public static final Style DEFAULT_STYLE = Style.builder()
            .bubbleBackgroundPath(Squircle.SQUIRCLE_50.getRegionName())
            .bubbleBackgroundColor(ColorLibrary.WHITE.getColor())
            .bottomPointerDrawablePath("ui-popup-pointer")
            .build();

    public Style style;

    protected final Image pointerImage;
    protected Table bubble;

    /**
     * Along the pointer's side, the offset shifts it off centre. Across that side, it is how far
     * the pointer overlaps into the table.
     */
    protected float pointerXOffset;
    protected float pointerYOffset = 15;

    /**
     * -1 means no override; only when both values are positive do they replace the drawable's
     * size.
     */
    private float pointerWidthOverride = -1;
    private float pointerHeightOverride = -1;

    @Getter
    private int pointerAlignment = Align.bottom;
    /**
     * Set inside the alignment switch and read at the start of the next layoutPointer, so centring
     * uses the axis from the previous pass; while null, the vertical branch is taken.
     */
    private ToastSystem.Axis axis;

    public TableWithPointer() {
        this(DEFAULT_STYLE);
    }

    public TableWithPointer(Style style) {
        this.style = style;
        setTouchable(Touchable.enabled);

        // Runs with style already set but before the bubble and pointer exist, so a subclass
        // override must not touch them.
        preAssemble();

        initBubble();
        add(bubble).grow();
        pointerImage = new Image(style.getBottomPointerDrawable(), Scaling.fit);
        // addActor rather than add keeps the pointer out of the table cells so layoutPointer can
        // place it freely, even outside the bounds.
        addActor(pointerImage);
    }

    /**
     * Hook for subclasses, called before the bubble is created
     */
    protected void preAssemble() {
    }

    /**
     * Initializes the bubble with background image
     */
    protected void initBubble() {
        bubble = new Table();
        bubble.setBackground(style.getBubbleBackground());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Invalidating every frame makes layout rerun, so the pointer tracks any size change.
        invalidate();
    }

    /**
     * The size is applied before the origin so the centre origin matches the new size and rotation
     * turns about the middle.
     */
    public void setPointerDrawable(Drawable drawable) {
        pointerImage.setDrawable(drawable);
        applyPointerSize(drawable);
        pointerImage.setOrigin(Align.center);
        invalidate();
    }

    @Override
    public void layout() {
        super.layout();
        layoutPointer();
    }

    private void layoutPointer() {
        if(axis == ToastSystem.Axis.HORIZONTAL) {
            // Centres the pointer across its side using the larger of the actual and preferred
            // size; e.g. height 200, pref 180, pointer 40, offset 15 gives (200 - 40) / 2 + 15 =
            // 95.
            pointerImage.setY((Math.max(getHeight(), getPrefHeight()) - pointerImage.getHeight()) / 2f + pointerYOffset);
        } else {
            pointerImage.setX((Math.max(getWidth(), getPrefWidth()) - pointerImage.getWidth()) / 2f + pointerXOffset);
        }

        // Reset so a fallback rotation from an earlier alignment does not carry over.
        pointerImage.setRotation(0);

        // Combined values such as top plus left match no case, leaving only the centring above.
        switch (pointerAlignment) {
            case Align.right -> {
                if(style.hasRightPointerDrawable()) {
                    setPointerDrawable(style.getRightPointerDrawable());
                }else{
                    setPointerDrawable(style.getBottomPointerDrawable());
                    pointerImage.setRotation(90);
                }
                setHorizontalParameters();
                // Starts pointerXOffset inside the right edge, so that much of the pointer
                // overlaps the table.
                pointerImage.setX(getWidth() - pointerXOffset);
            }
            case Align.left -> {
                if(style.hasLeftPointerDrawable()) {
                    setPointerDrawable(style.getLeftPointerDrawable());
                }else{
                    setPointerDrawable(style.getBottomPointerDrawable());
                    pointerImage.setRotation(270);
                }
                setHorizontalParameters();
                // The right edge of the pointer ends pointerXOffset inside the left edge.
                pointerImage.setX(pointerXOffset - pointerImage.getWidth());
            }
            case Align.top -> {
                if(style.hasTopPointerDrawable()) {
                    setPointerDrawable(style.getTopPointerDrawable());
                }else{
                    setPointerDrawable(style.getBottomPointerDrawable());
                    pointerImage.setRotation(180);
                }
                setVerticalParameters();
                // The bottom of the pointer sits pointerYOffset below the top edge.
                pointerImage.setY(getHeight() - pointerYOffset);
            }
            case Align.bottom -> {
                setPointerDrawable(style.getBottomPointerDrawable());
                setVerticalParameters();
                // The top of the pointer lands at pointerYOffset, so with the default 15 a 30-high
                // pointer spans -15 to 15.
                pointerImage.setY(pointerYOffset - pointerImage.getHeight());
            }
        }

    }

    public void setPointerAlignment(int alignment) {
        this.pointerAlignment = alignment;
        invalidate();
    }

    private void setHorizontalParameters() {
        this.axis = ToastSystem.Axis.HORIZONTAL;
        invalidate();
    }

    private void setVerticalParameters() {
        this.axis = ToastSystem.Axis.VERTICAL;
        invalidate();
    }

    public void setPointerXOffset(float offset) {
        this.pointerXOffset = offset;
        invalidate();
    }

    public void setPointerYOffset(float offset) {
        this.pointerYOffset = offset;
        invalidate();
    }

    public void setPointerSize(float width, float height) {
        this.pointerWidthOverride = width;
        this.pointerHeightOverride = height;

        invalidate();
    }

    /**
     * Part of the pointer beyond the table edge: e.g. width 30 with offset 15 leaves 15 outside.
     */
    public final float getPointerClippedWidth() {
        return pointerImage.getWidth() - pointerXOffset;
    }

    public final float getPointerClippedHeight() {
        return pointerImage.getHeight() - pointerYOffset;
    }

    public Table getBubble() {
        return bubble;
    }

    public Image getPointerImage() {
        return pointerImage;
    }

    /**
     * Only the bubble is refreshed here; the pointer picks up the new style's drawable on the next
     * layout.
     */
    public void setStyle(Style style) {
        this.style = style;
        bubble.setBackground(style.getBubbleBackground());
        invalidate();
    }

    /**
     * A null drawable leaves the current size unchanged.
     */
    private void applyPointerSize(Drawable drawable) {
        if (drawable == null) return;
        float width = drawable.getMinWidth();
        float height = drawable.getMinHeight();

        if (pointerWidthOverride > 0 && pointerHeightOverride > 0) {
            width = pointerWidthOverride;
            height = pointerHeightOverride;
        }

        pointerImage.setSize(width, height);
    }

    @lombok.Builder(builderClassName = "Builder")
    @AllArgsConstructor
    @Setter
    public static class Style {

        @NonNull
        private String bubbleBackgroundPath;
        @NonNull
        private String bottomPointerDrawablePath;
        private String leftPointerDrawablePath;
        private String topPointerDrawablePath;
        private String rightPointerDrawablePath;

        @lombok.Builder.Default
        private Color bubbleBackgroundColor = Color.WHITE;
        @lombok.Builder.Default
        private Color bottomPointerColor = Color.WHITE;
        @lombok.Builder.Default
        private Color leftPointerColor = Color.WHITE;
        @lombok.Builder.Default
        private Color topPointerColor = Color.WHITE;
        @lombok.Builder.Default
        private Color rightPointerColor = Color.WHITE;

        public Drawable getBubbleBackground() {
            return Resources.getDrawable(bubbleBackgroundPath, bubbleBackgroundColor);
        }

        public Drawable getBottomPointerDrawable() {
            return Resources.getDrawable(bottomPointerDrawablePath, bottomPointerColor);
        }

        public Drawable getTopPointerDrawable() {
            if(!hasTopPointerDrawable()) return null;

            return Resources.getDrawable(topPointerDrawablePath, topPointerColor);
        }

        public Drawable getLeftPointerDrawable() {
            if(!hasLeftPointerDrawable()) return null;

            return Resources.getDrawable(leftPointerDrawablePath, leftPointerColor);
        }


        public Drawable getRightPointerDrawable() {
            if(!hasRightPointerDrawable()) return null;

            return Resources.getDrawable(rightPointerDrawablePath, rightPointerColor);
        }

        /**
         * A null or empty path counts as absent, so layout falls back to the rotated bottom
         * pointer.
         */
        public boolean hasTopPointerDrawable() {
            return topPointerDrawablePath != null && !topPointerDrawablePath.isEmpty();
        }

        public boolean hasLeftPointerDrawable() {
            return leftPointerDrawablePath != null && !leftPointerDrawablePath.isEmpty();
        }

        public boolean hasRightPointerDrawable() {
            return rightPointerDrawablePath != null && !rightPointerDrawablePath.isEmpty();
        }
    }
}
