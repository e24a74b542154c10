/*
 * An OffsetButton that draws a shadow behind its background and lays a shine image over its
 * content.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class JuicyOffsetButton extends OffsetButton {

    private final Shadow shadow;

    public JuicyOffsetButton(){
        super();
        shadow = new Shadow(this);
    }

    public JuicyOffsetButton(OffsetButton.Style style){
        super(style);
        shadow = new Shadow(this);
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // The shadow is drawn first so the background paints over it.
        shadow.drawShadow(batch, parentAlpha, x, y);
        super.drawBackground(batch, parentAlpha, x, y);
    }

    @Override
    protected void buildInner(Table content) {
        super.buildInner(content);
        // Added after the base content, so the shine draws on top of it.
        content.addActor(new JuicyShineLayer());
    }

    public Shadow getShadow() {
        return shadow;
    }
}
