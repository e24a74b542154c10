/*
 * Builds a horizontal banner from two corner images around a stretchable middle table that carries
 * the flag-mid background; the left corner is rotated 180 degrees to mirror the right, and callers
 * place their content in `getContent`.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.resources.Resources;

public class BannerWidget extends Table {
    private final Table content;
    private final float flagOffset;

    public Table getContent () {
        return content;
    }

    public float getFlagOffset () {
        return flagOffset;
    }

    public BannerWidget () {
        final Image left = new Image(Resources.getDrawable("ui-flag-corner"));
        final Image right = new Image(Resources.getDrawable("ui-flag-corner"));

        left.setOrigin(Align.center);
        left.setRotation(180f);

        // The corner's natural width plus a 10 unit margin; the 180 degree rotation about the
        // centre leaves this width unchanged.
        flagOffset = left.getWidth() + 10;

        content = new Table();
        content.setBackground(Resources.getDrawable("ui-flag-mid"));

        add(left);
        add(content).grow();
        add(right);
    }
}
