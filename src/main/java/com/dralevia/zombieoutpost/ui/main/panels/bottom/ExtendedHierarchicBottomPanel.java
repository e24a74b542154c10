/*
 * Replaces the base background's flat 185-high top layer with a 292-high squircle-topped layer
 * shifted up by 107. That puts 107 of it above the panel's top edge and leaves the remaining 185
 * inside, matching the base layer's height. It runs from ABottomPanel's constructor, as the method
 * it overrides does, and must assign backgroundLayerWrapper itself because the base version is not
 * called.
 */
package com.dralevia.zombieoutpost.ui.main.panels.bottom;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;

/**
 * A {@link HierarchicBottomPanel} whose top background layer extends above
 * the panel's top edge.
 */
public class ExtendedHierarchicBottomPanel extends HierarchicBottomPanel {

    @Override
    protected void initBackground() {
        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#373331")));

        Image topSeparator = new Image(
                Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#453e3a")));
        backgroundLayerWrapper = new Table();
        backgroundLayerWrapper.setFillParent(true);
        backgroundLayerWrapper
                .add(topSeparator)
                .growX()
                .height(292)
                .expand()
                .top()
                .padTop(-107);
        addActor(backgroundLayerWrapper);
    }

}
