/*
 * Builds a full-screen animated backdrop with four layers: a tinted solid fill, a scrolling tiled
 * texture set up through the MovingBackground base, a dotted band at the top and bottom edges, and
 * a darkening gradient over both edges. Every asset path, color and scale comes from a Style, and
 * the no-argument constructor uses one shared default Style. The animation offsets are static, so
 * a new instance starts at the scroll position the last one reached.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Builder.Default;
import lombok.experimental.Accessors;

public class ZombieHeadMovingBackground extends MovingBackground {

    private final Table gradientOverlay;
    public Table getGradientOverlay () {
        return gradientOverlay;
    }

    /**
     * Static rather than per-instance, so an offset written through one instance is read back by
     * all others.
     */
    private static float CURRENT_ANIMATION_OFFSET_X = 0;
    private static float CURRENT_ANIMATION_OFFSET_Y = 0;

    @Override
    public float getCurrentAnimationOffsetX() {
        return CURRENT_ANIMATION_OFFSET_X;
    }

    @Override
    public float getCurrentAnimationOffsetY() {
        return CURRENT_ANIMATION_OFFSET_Y;
    }

    @Override
    public MovingBackground currentAnimationOffsetX (float currentAnimationOffsetX) {
        CURRENT_ANIMATION_OFFSET_X = currentAnimationOffsetX;
        return this;
    }

    @Override
    public MovingBackground currentAnimationOffsetY (float currentAnimationOffsetY) {
        CURRENT_ANIMATION_OFFSET_Y = currentAnimationOffsetY;
        return this;
    }

    public ZombieHeadMovingBackground () {
        this(DEFAULT_STYLE);
    }

    public ZombieHeadMovingBackground (Style style) {
        // One region is shared by both bands, and each band tiles it horizontally at the style's
        // scale and color.
        TextureRegion dotsPattern = new TextureRegion(API.get(Resources.class).getRegion(style.dotsPatternPath));

        PatternWidget top = new PatternWidget(dotsPattern);
        top.orientation(PatternWidget.Orientation.HORIZONTAL);
        top.patternScale(style.dotsPatternScale);
        top.patternColor(style.dotsPatternColor);

        PatternWidget bottom = new PatternWidget(dotsPattern);
        bottom.orientation(PatternWidget.Orientation.HORIZONTAL);
        bottom.patternScale(style.dotsPatternScale);
        bottom.patternColor(style.dotsPatternColor);
        // Flipped so the bottom band mirrors the top one.
        bottom.patternRotation(180);

        Table dotsOverlay = new Table();
        dotsOverlay.setFillParent(true);
        // Both rows expand, which pushes the first band to the top edge and the second to the
        // bottom edge.
        dotsOverlay.defaults().expand().fillX();
        dotsOverlay.add(top).top();
        dotsOverlay.row();
        dotsOverlay.add(bottom).bottom();

        Image gradientTop = new Image(Resources.getDrawable(style.topGradientPath, style.gradientColor));
        Image gradientBottom = new Image(Resources.getDrawable(style.bottomGradientPath, style.gradientColor));
        gradientOverlay = new Table();
        gradientOverlay.setFillParent(true);
        // Each gradient is fixed at 500 units high and stretched across the full width.
        gradientOverlay.defaults().height(500).expand().fillX();
        gradientOverlay.add(gradientTop).top();
        gradientOverlay.row();
        gradientOverlay.add(gradientBottom).bottom();

        {
            // The texture and tint come from the style, but the scale, spacing, speed and
            // iteration offset are fixed here and Style cannot change them.
            texture(API.get(Resources.class).getRegion(style.texture));
            tint(style.textureTint);
            patternScale(3).patternSpace(200, 90).movementSpeed(50, 30).iterationOffset(2);
        }

        setBackground(Resources.getDrawable("ui-white-pixel", style.backgroundColor));

        // Add order sets draw order, so the gradient is drawn over the dots.
        addActor(dotsOverlay);
        addActor(gradientOverlay);

        setFillParent(true);
        setUseLocalCoordinates(false);
    }

    private static final Style DEFAULT_STYLE = Style.builder().build();

    @Builder
    @Accessors(fluent = true)
    @AllArgsConstructor
    public static class Style {

        @Default
        private String texture = "ui-chest-bg-pattern-zombie";

        @Default
        private Color textureTint = Color.valueOf("#302c2b");

        @Default
        private Color backgroundColor = Color.valueOf("#373331");

        @Default
        private String dotsPatternPath = "ui-chests-bg-dots";

        @Default
        private Color dotsPatternColor = Color.valueOf("#2B232180");

        @Default
        private float dotsPatternScale = 3f;

        @Default
        private Color gradientColor = Color.valueOf("#2c2523dd");

        @Default
        private String topGradientPath = "ui-bg-gradient-top";

        @Default
        private String bottomGradientPath = "ui-bg-gradient-bottom";

    }

}
