/*
 * A LayerWidget drawn as a semi-transparent white squircle, with 8 passed as the second
 * constructor argument.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.layerwidgets;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;

public class DarkTransparentLayer extends LayerWidget {
    public DarkTransparentLayer() {
        super(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("ffffff70")), 8);
    }
}
