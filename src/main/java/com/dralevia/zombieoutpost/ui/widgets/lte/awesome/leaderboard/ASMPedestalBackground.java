/*
 * Defines the pedestal background style for the rush leaderboard once, in a static block, and
 * applies it to each new instance. The style is also put into the shared style cache under the
 * hash of its six parameters.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.leaderboard;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults.DefaultPedestalBackground;

public class ASMPedestalBackground extends DefaultPedestalBackground {

    public static final Style style;
    static {
        style = new Style();
        String brickDrawablePath = Squircle.SQUIRCLE_15.getRegionName();
        String backgroundDrawablePath = "ui-white-pixel";
        // No light background drawable is used; the null is still part of the cache hash.
        String backgroundLightDrawablePath = null;
        String brickColor = "#b2aead";
        String backgroundColor = "#bebab7";
        String backgroundLightColor = "#ffffff";

        style.setBrickDrawablePath(brickDrawablePath);
        style.setBackgroundDrawablePath(backgroundDrawablePath);
        style.setBackgroundLightDrawablePath(backgroundLightDrawablePath);
        style.setBrickColor(Color.valueOf(brickColor));
        style.setBackgroundColor(Color.valueOf(backgroundColor));
        style.setBackgroundLightColor(Color.valueOf(backgroundLightColor));

        // The hash uses the colour strings, not the parsed Color objects, in the same order as the
        // setters above.
        Style.styleCache.put(
                Style.hash(brickDrawablePath, backgroundDrawablePath, backgroundLightDrawablePath, brickColor, backgroundColor, backgroundLightColor),
                style);
    }

    public ASMPedestalBackground() {
        setStyle(style);
    }
}
