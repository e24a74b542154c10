/*
 * Draws a scrolling pattern that fills its parent and is tinted black; the pattern is loaded from
 * the style's pattern path. Before each pattern draw, the overridden hook lowers the batch alpha
 * as the available pattern height approaches the widget height. The pattern therefore fades to
 * invisible once it covers the full height.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.widgets.MovingBackground;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.SubscriptionStyle;

public class SubscriptionPatternBackground extends MovingBackground {

    /**
     * A scratch color reused on every draw, so the batch alpha can change without allocating a new
     * Color.
     */
    private final Color tempBatchColor = new Color();

    public SubscriptionPatternBackground(SubscriptionStyle style) {
        setFillParent(true);

        this.tint(Color.BLACK);

        TextureRegion patternTexture = API.get(Resources.class).getRegion(style.getPatternPath());
        this.texture(patternTexture);

        this.patternScale(1)
                .patternSpace(50, 30)
                .movementSpeed(50, 30)
                .iterationOffset(2);
    }

    @Override
    protected void drawPatternTexture(Batch batch, float patternWidthAvailable, float patternHeightAvailable) {
        // Worked example: with a widget height of 400 and 100 available, the ratio is 0.25, the
        // factor 0.75 and the opacity 0.075. At 400 or more available, the opacity is 0.
        final float yRatio = MathUtils.clamp(patternHeightAvailable / getHeight(), 0, 1);
        final float factor = 1 - yRatio;
        float opacity = 0.1f * factor;

        // Copies the batch's current RGB so that only the alpha changes.
        this.tempBatchColor.set(batch.getColor());
        this.tempBatchColor.a = opacity;
        batch.setColor(tempBatchColor);

        super.drawPatternTexture(batch, patternWidthAvailable, patternHeightAvailable);
    }

}
