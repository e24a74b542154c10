/*
 * Extends BorderedTable with two shadows. The outer Shadow is drawn just before the background on
 * every draw. The inner shadow is an image stretched along the bottom inside a fill-parent layer.
 * The inner shadow's drawable comes from the region path given to the constructor, and
 * setInnerShadowColor tints it.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;

public class ElevatedCard extends BorderedTable {
    private static final String DEFAULT_INNER_SHADOW_DRAWABLE_PATH = "game-ui-missions-lower-shadow";

    /**
     * The constructor never assigns a drawable to the inner shadow, so it draws nothing until
     * setInnerShadowColor or setInnerShadowDrawable is called.
     */
    private final String innerShadowDrawablePath;

    protected final Table innerShadowLayer;
    protected final Image innerShadow;
    protected final Shadow outerShadow;

    public ElevatedCard(String shadowDrawablePath) {
        this.innerShadowDrawablePath = shadowDrawablePath;

        setPressedScale(.98f);

        innerShadow = new Image();

        innerShadowLayer = new Table();
        innerShadowLayer.setFillParent(true);
        // growX with expandY().bottom() pins the shadow image to the bottom edge across the full
        // width.
        innerShadowLayer.add(innerShadow).growX().expandY().bottom();

        outerShadow = new Shadow(this);

        addActor(innerShadowLayer);
        // Called after the inner shadow layer is added, so the border stays above that layer.
        bringBorderFront();
    }

    public ElevatedCard() {
        this(DEFAULT_INNER_SHADOW_DRAWABLE_PATH);
    }


    public void setInnerShadowColor(Color color) {
        innerShadow.setDrawable(Resources.getDrawable(innerShadowDrawablePath, color));
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // The outer shadow is drawn first so the background covers its overlapping part.
        outerShadow.drawShadow(batch, parentAlpha, x, y);
        super.drawBackground(batch, parentAlpha, x, y);
    }

    public void setInnerShadowDrawable(Drawable drawable) {
        innerShadow.setDrawable(drawable);
    }

    public void setOuterShadowHeight(float height) {
        outerShadow.setShadowHeight(height);
    }

    /**
     * Moves the inner shadow layer after children added later, putting it back on top of them.
     */
    public void bringShadowToFront() {
        innerShadowLayer.toFront();
    }

}
