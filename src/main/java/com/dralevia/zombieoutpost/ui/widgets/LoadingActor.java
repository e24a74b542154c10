/*
 * A square loading indicator: a white circle background holding a torus progress bar tinted
 * teal-blue. setProgressMax and setValue pass straight through to the bar.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.TorusProgressBar;

public class LoadingActor extends Table {

    protected final TorusProgressBar torusProgressBar;

    public LoadingActor(float size) {
        TextureAtlas.AtlasRegion region = API.get(Resources.class).getRegion("ui-white-pixel");

        setBackground(Resources.getDrawable("ui-white-circle"));

        // The bar is drawn with a white-pixel region and is given size / 4 and size / 2 as its
        // dimensions.
        torusProgressBar = new TorusProgressBar(region, size / 4f, size / 2f);
        torusProgressBar.setColor(Color.valueOf("#41b5c3"));
        add(torusProgressBar).pad(0);

        // pack lays the table out at its preferred size, and setSize then forces the requested
        // square.
        pack();
        setSize(size, size);
    }

    public void setProgressMax(float maxProgress) {
        torusProgressBar.setMax(maxProgress);
    }

    public void setValue(float currentValue) {
        torusProgressBar.setValue(currentValue);
    }
}
