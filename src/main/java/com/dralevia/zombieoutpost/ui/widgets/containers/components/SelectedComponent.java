/*
 * Dims its parent with a tinted overlay and centres a checkmark on it.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;

public class SelectedComponent extends Table {

    static {
        Pooling.WIDGET_POOL.addPool(SelectedComponent::new, SelectedComponent.class, 200);
    }

    public SelectedComponent() {
        this.setFillParent(true);

        this.setBackground(Resources.getDrawable("ui-payload-with-tier-locked", Color.valueOf("#0000007F")));

        Image checkmark = new Image(Resources.getDrawable("ui-gear-set-equipped-checkmark"));
        checkmark.setScaling(Scaling.fit);

        // The checkmark box is 40% of this table's width by 40% of its height, and Scaling.fit
        // keeps the image's proportions inside it. A 200 by 100 table gives an 80 by 40 box.
        this.add(checkmark).expand().size(Value.percentWidth(0.4f, this), Value.percentHeight(0.4f, this));
    }

}
