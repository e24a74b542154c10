/*
 * Enlarges the inherited boost icon 1.65 times, scaling from its bottom edge.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.utils.Align;

public class GlobalManagerBoosterRowWidget extends SimpleBoosterRowWidget {
    public GlobalManagerBoosterRowWidget() {
        super();

        boostIcon.setOrigin(Align.bottom);
        boostIcon.setScale(1.65f);
    }
}
