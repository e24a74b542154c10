/*
 * Draws an image under a parent actor as a shadow. It is not an actor itself: the owner calls
 * drawShadow from its own drawing code. On each call the width is taken from the parent while the
 * height stays as set, and the image is drawn offsetY below the given y, with its alpha scaled. A
 * null drawable gives a black squircle.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.logic.utils.Squircle;

public class Shadow {
    public static final float DEFAULT_OFFSET_Y = 15;
    public static final float DEFAULT_SHADOW_HEIGHT = 100f;
    private final Actor parent;
    private final Image shadow;
    private float alpha = .33f;
    private float offsetY;

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public Shadow(Group parent, Drawable shadowDrawable, float shadowHeight, float offsetY) {
        this.parent = parent;
        if (shadowDrawable == null) {
            shadowDrawable = Squircle.SQUIRCLE_50.getDrawable(Color.BLACK);
        }
        shadow = new Image(shadowDrawable);
        shadow.setHeight(shadowHeight);

        this.offsetY = offsetY;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public Shadow(Group parent) {
        this(parent, null, DEFAULT_SHADOW_HEIGHT, DEFAULT_OFFSET_Y);
    }

    public Shadow(Group parent, float shadowHeight, float offsetY) {
        this(parent, null, shadowHeight, offsetY);
    }

    public Shadow(Group parent, Drawable shadowDrawable) {
        this(parent, shadowDrawable, DEFAULT_SHADOW_HEIGHT, DEFAULT_OFFSET_Y);
    }

    public void drawShadow(Batch batch, float parentAlpha, float x, float y) {
        shadow.setSize(parent.getWidth(), shadow.getHeight());
        // With y = 200 and the default offset of 15 the shadow's bottom sits at 185.
        shadow.setPosition(x, y - offsetY);
        // The parent's alpha is multiplied in, so 1 with the default 0.33 draws at 0.33 opacity.
        shadow.draw(batch, parentAlpha * alpha);
    }

    public void setShadowHeight(float shadowHeight) {
        shadow.setHeight(shadowHeight);
    }

    public void setShadowDrawable(Drawable drawable) {
        shadow.setDrawable(drawable);
    }
}
