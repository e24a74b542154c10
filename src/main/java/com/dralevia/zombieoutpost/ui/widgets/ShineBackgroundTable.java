/*
 * A table that paints a tinted shine image on top of its normal background on every draw. The
 * shine sits at an offset from the table's corner, uses its own width and the table's current
 * height, and is drawn beneath the table's children. The setters only change state that
 * drawBackground reads on the next frame.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.resources.Resources;

public class ShineBackgroundTable extends Table {

    private final Image shineImage;

    /**
     * This starts at 200 px and changes only through the overridden setWidth.
     */
    private float width = 200;
    private final Vector2 offset = new Vector2();
    private final Color color = new Color(Color.WHITE);

    public ShineBackgroundTable(String drawablePath) {
        shineImage = new Image(Resources.getDrawable(drawablePath));
    }

    public ShineBackgroundTable() {
        this("ui/ui-shine");
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // The shine is drawn after the regular background, so it lies over that background, and it
        // is drawn before the children that Table draws afterwards.
        super.drawBackground(batch, parentAlpha, x, y);
        shineImage.setColor(color);
        shineImage.setPosition(x + offset.x, y + offset.y);
        shineImage.setSize(width, getHeight());
        shineImage.draw(batch, parentAlpha);
    }

    /**
     * Only the alpha of the white tint changes. At draw time it is combined with parentAlpha by
     * Image.draw.
     */
    public void setAlpha(float alpha) {
        color.a = alpha;
    }

    public void setOffset(float x, float y) {
        offset.set(x, y);
    }

    /** Sets the width of the shine image only. */
    @Override
    public void setWidth(float width) {
        this.width = width;
    }
}
