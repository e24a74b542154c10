/*
 * Creates an image filled with one of four gradient assets, tinted with a base colour and chosen
 * by a single Align side. The colour is kept so callers can read it back.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.resources.Resources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Gradient extends Image {

    private static final Logger log = LoggerFactory.getLogger(Gradient.class);
    private final Color baseColor;

    public Color getBaseColor() {
        return baseColor;
    }

    public Gradient(int align, Color baseColor) {
        super();
        this.baseColor = baseColor;
        String asset = getAsset(align);
        if (asset == null) {
            // An unsupported alignment leaves the image with no drawable and only logs the value.
            log.error("Gradient alignment {} is not supported", align);
        } else {
            setDrawable(Resources.getDrawable(asset, baseColor));
        }
    }

    public String getAsset(int align) {
        String asset = null;
        // Only the four single sides match. Combined values such as Align.topLeft (top | left) or
        // Align.center fall through and return null.
        switch (align) {
            case Align.top -> asset= "ui-bg-gradient-top";
            case Align.bottom -> asset= "ui-bg-gradient-bottom";
            case Align.right -> asset= "ui-bg-gradient-right";
            case Align.left -> asset= "ui-bg-gradient-left";
        }
        return asset;
    }

}
