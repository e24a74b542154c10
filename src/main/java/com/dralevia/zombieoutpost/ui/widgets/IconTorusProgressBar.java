/*
 * Stacks an icon on top of a ring-shaped progress bar, with value, maximum and colour calls passed
 * straight to the ring. The icon starts as a plain white pixel until setIcon replaces it.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.TorusProgressBar;

public class IconTorusProgressBar extends Table {


    private final TorusProgressBar torusProgressBar;
    private final Image icon;
    private final Cell<Image> iconCell;

    public IconTorusProgressBar (TextureRegion torusRegion, float radiusInner, float radiusOuter) {
        this.torusProgressBar = new TorusProgressBar(torusRegion, radiusInner, radiusOuter);

        icon = new Image(Resources.getDrawable("ui-white-pixel"));
        icon.setScaling(Scaling.fit);

        Table iconTable = new Table();
        // Padding by the ring thickness keeps the icon inside the ring; for radii 40 and 50 that
        // is 10 on every side.
        iconCell = iconTable.add(icon).grow().pad(radiusOuter - radiusInner);

        Table progressTable = new Table();
        progressTable.add(torusProgressBar);

        // Stack draws progressTable first, so the icon table is drawn over the ring.
        stack(progressTable, iconTable).grow();
    }

    /**
     * Exposed so callers can change the icon's size or padding after construction.
     */
    public Cell<Image> getIconCell () {
        return iconCell;
    }

    public void setIcon(Drawable drawable) {
        icon.setDrawable(drawable);
    }

    /**
     * Tints the ring itself, not the icon.
     */
    public void setForegroundColor(Color color) {
        torusProgressBar.setColor(color);
    }

    public void setMax(float max) {
        torusProgressBar.setMax(max);
    }

    public void setValue(float val) {
        torusProgressBar.setValue(val);
    }

    public float getMaxVal() {
        return torusProgressBar.getMaxVal();
    }
}
