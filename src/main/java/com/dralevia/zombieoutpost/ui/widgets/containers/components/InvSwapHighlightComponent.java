/*
 * Draws a glow image over its parent, built through a Builder that carries the ScaleProvider, the
 * glow drawable name, an optional tint and two offsets. The glow is a free actor at double its
 * drawable size; each layout scales it by the provider's factor and moves it to the offsets times
 * that factor. validate compares the current factor with the one recorded by the last layout and
 * invalidates on change, so a factor change alone triggers a relayout.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class InvSwapHighlightComponent extends PressableTable {

    private final Image glow;
    private final ScaleProvider scaleProvider;
    /**
     * Factor used by the last layoutGlow; it starts at 0, so the first validate with a nonzero
     * factor forces a layout.
     */
    private float previousScale;
    private final float offsetLeft;
    private final float offsetBottom;

    private InvSwapHighlightComponent(Builder builder) {

        this.scaleProvider = builder.scaleProvider;
        this.offsetLeft = builder.offsetLeft;
        this.offsetBottom = builder.offsetBottom;

        setFillParent(true);

        // Glow image, optionally tinted
        if (builder.glowColor != null) {
            Drawable glowDrawable = Resources.getDrawable(builder.glowPath, Color.valueOf(builder.glowColor));
            glow = new Image(glowDrawable, Scaling.fit);
        } else {
            Drawable glowDrawable = Resources.getDrawable(builder.glowPath);
            glow = new Image(glowDrawable, Scaling.fit);
        }
        glow.setSize(glow.getWidth() * 2, glow.getHeight() * 2);
        addActor(glow);

    }

    @Override
    public void layout() {
        super.layout();
        layoutGlow();
    }

    @Override
    public void validate() {
        if (scaleProvider != null) {
            float scale = scaleProvider.getScale();
            if (scale != previousScale) {
                // Invalidating before super.validate lets this same pass run layout and pick up
                // the new factor.
                invalidate();
            }
        }

        super.validate();
    }

    private void layoutGlow() {
        if (scaleProvider == null) return;
        previousScale = scaleProvider.getScale();

        float scale = scaleProvider.getScale();
        glow.setScale(scale);

        // With the default offsets and a factor of 2 the glow sits at (-25, -20).
        final float scaledOffsetLeft = offsetLeft * scale;
        final float scaledOffsetBottom = offsetBottom * scale;
        glow.setPosition(scaledOffsetLeft, scaledOffsetBottom);
    }

    public static class Builder {

        private final ScaleProvider scaleProvider;
        private float offsetLeft;
        private float offsetBottom;
        private String glowPath;
        private String glowColor;

        /**
         * Defaults are offsets of -12.5 and -10, the equip glow drawable and no tint; each setter
         * returns the builder so calls chain before build.
         */
        public Builder(ScaleProvider scaleProvider) {
            this.offsetLeft = -12.5f;
            this.offsetBottom = -10f;
            this.glowPath = "ui-inventory-item-equip-glow";
            this.scaleProvider = scaleProvider;
            this.glowColor = null;
        }

        public Builder offsetLeft(float offsetLeft) {
            this.offsetLeft = offsetLeft;
            return this;
        }

        public Builder offsetBottom(float offsetBottom) {
            this.offsetBottom = offsetBottom;
            return this;
        }

        public Builder glowPath(String glowPath) {
            this.glowPath = glowPath;
            return this;
        }

        public Builder glowColor(String glowColor) {
            this.glowColor = glowColor;
            return this;
        }

        public InvSwapHighlightComponent build() {
            return new InvSwapHighlightComponent(this);
        }

    }

}
