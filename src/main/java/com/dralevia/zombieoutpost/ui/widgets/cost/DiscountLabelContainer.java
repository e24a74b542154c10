/*
 * A table holding a swappable label that fills its cell. A translucent light-red bar, placed
 * through UIUtils.wrap, is sized to the full width and 6 units high.
 */
package com.dralevia.zombieoutpost.ui.widgets.cost;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;

public class DiscountLabelContainer extends Table {

    private final Container<Label> labelContainer;

    public DiscountLabelContainer() {
        Image background = new Image(Resources.getDrawable("ui-white-pixel", ColorLibrary.RED_LIGHT.getColor()));
        // Only the image's alpha changes, so the red tint of the drawable stays and is drawn at
        // 80% opacity.
        background.getColor().a = 0.8f;

        labelContainer = new Container<>();
        // fill stretches whichever label is set to the container's full area.
        labelContainer.fill();
        add(labelContainer).grow();

        UIUtils.wrap(background, this).growX().height(6f);

    }

    public void setLabel(Label label) {
        // Replaces any label set before.
        labelContainer.setActor(label);
    }

}
