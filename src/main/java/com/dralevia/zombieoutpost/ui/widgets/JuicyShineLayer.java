/*
 * Overlays a shine image in the top-left corner of the parent it fills, sized from the layer's own
 * height.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;

public class JuicyShineLayer extends Table {

    private static final float SHINE_LEFT_PADDING_RATIO = 0.12f;
    private static final float SHINE_TOP_PADDING_RATIO = 0.12f;
    private static final float SHINE_SIZE_RATIO = 0.16f;

    public JuicyShineLayer(){
        setFillParent(true);

        // All three values use height, left padding included, so the shine stays square; at a
        // height of 200 it gets 24 top and left padding and a 32 by 32 size.
        add(new Image(Resources.getDrawable("ui-main-screen-button-shine"), Scaling.fit)).expand().top().left()
                .padTop(Value.percentHeight(SHINE_TOP_PADDING_RATIO, this))
                .padLeft(Value.percentHeight(SHINE_LEFT_PADDING_RATIO, this))
                .size(Value.percentHeight(SHINE_SIZE_RATIO, this));
    }
}
