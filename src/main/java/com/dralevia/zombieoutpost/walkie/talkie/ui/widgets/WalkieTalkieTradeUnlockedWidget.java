/*
 * Shows one fixed trade map icon in a 100-unit square cell, scaled to fit without stretching; it
 * has no data or state to update.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;

public class WalkieTalkieTradeUnlockedWidget extends Table {

    public WalkieTalkieTradeUnlockedWidget() {
        Image image = new Image(Resources.getDrawable("ui-trade-map-icon"), Scaling.fit);
        add(image).size(100);
    }

}
