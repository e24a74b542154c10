/*
 * Icon offset button with a drop shadow and a shine layer. Both constructors set the shadow's
 * drawable, after the parent constructor has run, to the style's background drawable requested
 * with black. buildInner keeps the parent's inner content and adds a JuicyShineLayer as a free
 * actor on top. drawBackground paints the shadow before the normal background, so the background
 * covers it.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.widgets.JuicyShineLayer;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import lombok.Getter;

@Getter
public class JuicyIconButton extends IconOffsetButton {

    private final Shadow shadow = new Shadow(this, 100f, 8f);

    public JuicyIconButton (Style style, String iconName) {
        super(style, iconName);
        shadow.setShadowDrawable(Resources.getDrawable(style.getBackgroundPath(), Color.BLACK));

    }

    public JuicyIconButton (boolean buildImmediately, Style style, String iconName) {
        super(buildImmediately, style, iconName);
        shadow.setShadowDrawable(Resources.getDrawable(style.getBackgroundPath(), Color.BLACK));

    }

    @Override
    protected void buildInner (Table frontTable) {
        super.buildInner(frontTable);

        frontTable.addActor(new JuicyShineLayer());
    }

    @Override
    protected void drawBackground (Batch batch, float parentAlpha, float x, float y) {
        shadow.drawShadow(batch, parentAlpha, x, y);
        super.drawBackground(batch, parentAlpha, x, y);
    }
}
