/*
 * Fills its parent and adds stars with addActor rather than as table cells, so each star places
 * itself from its own fractional anchors instead of the table's layout.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class AnimatedStarsLayer extends Table {

    public AnimatedStarsLayer() {
        setFillParent(true);
    }

    public void addStar(float anchorX, float anchorY, int size) {
        addStar(anchorX, anchorY, size, true);
    }

    public void addStar(float anchorX, float anchorY, int size, boolean cw) {
        addActor(AnimatedStarWidget.make(anchorX, anchorY, size, cw));
    }
}
