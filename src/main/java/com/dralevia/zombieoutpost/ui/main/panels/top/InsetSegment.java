/*
 * Paints the strip behind the device's top safe-area inset. It uses a flat background with two
 * thin bands, 10 and 6 high, pinned to the strip's bottom edge. Those bands sit directly above the
 * panel content.
 */
package com.dralevia.zombieoutpost.ui.main.panels.top;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.resources.Resources;

public class InsetSegment extends Table {
    public InsetSegment() {
        Drawable dark = Resources.getDrawable("ui-white-pixel", Color.valueOf("#2f2b2a"));
        Drawable lite = Resources.getDrawable("ui-white-pixel", Color.valueOf("1a1817"));
        Image darkSegment = new Image(dark);
        Image liteSegment = new Image(lite);
        Table topPart = new Table();
        // This table fills the segment and is added as a free child, so the bands follow the
        // segment's size and not its cell layout.
        topPart.setFillParent(true);

        Drawable whitePixel = Resources.getDrawable("ui-white-pixel", Color.valueOf("#373331"));

        // Bottom alignment stacks the 10-high dark band above the 6-high band, flush with the
        // lower edge.
        topPart.bottom().defaults().growX();
        topPart.add(darkSegment).height(10);
        topPart.row();
        topPart.add(liteSegment).height(6);

        setBackground(whitePixel);
        addActor(topPart);
    }
}
