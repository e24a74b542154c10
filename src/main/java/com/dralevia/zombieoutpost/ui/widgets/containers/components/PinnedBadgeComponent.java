/*
 * Shows a pin icon in the top-left corner of its parent, sized as a square 40% of the parent's
 * width.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;

public class PinnedBadgeComponent extends Table {

    static {
        Pooling.WIDGET_POOL.addPool(PinnedBadgeComponent::new, PinnedBadgeComponent.class, 200);
    }

    public PinnedBadgeComponent() {
        this.setFillParent(true);

        Image pinIcon = new Image(Resources.getDrawable("ui-gear-locked-icon"));
        pinIcon.setScaling(Scaling.fit);
        pinIcon.setAlign(Align.topLeft);

        // Pads given without an actor measure the icon itself, so in a 200-wide parent the 80-unit
        // icon moves 2.4 units up and left past the corner.
        this.add(pinIcon).expand().top().left()
                .size(Value.percentWidth(0.4F, this))
                .padTop(Value.percentHeight(-0.03F))
                .padLeft(Value.percentWidth(-0.03F));
    }

}
