/*
 * Covers its parent with a semi-transparent black layer and a lock icon in the top-left corner.
 * The class registers itself with the widget pool, passing an extra argument of 200.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;

public class InvLockedComponent extends Table {

    static {
        Pooling.WIDGET_POOL.addPool(InvLockedComponent::new, InvLockedComponent.class, 200);
    }

    public InvLockedComponent() {
        setFillParent(true);
        Drawable backgroundDrawable = Resources.getDrawable("ui-rarity-background-white-layer", Color.valueOf("#0000007F"));
        setBackground(backgroundDrawable);

        Drawable lockedBadgeDrawable = Resources.getDrawable("ui-gear-locked-icon");
        Image lockedBadgeImage = new Image(lockedBadgeDrawable);
        lockedBadgeImage.setScaling(Scaling.fit);
        lockedBadgeImage.setAlign(Align.topLeft);

        // The icon is a square 40 percent of this table's width; the pad values given without an
        // actor are taken from the icon itself, pushing it 3 percent past the corner.
        add(lockedBadgeImage).expand().top().left()
                .size(Value.percentWidth(0.4f, this))
                .padTop(Value.percentHeight(-0.03f))
                .padLeft(Value.percentWidth(-0.03f));
    }

}
