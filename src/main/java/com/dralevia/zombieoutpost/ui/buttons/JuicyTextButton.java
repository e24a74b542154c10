/*
 * Text offset button with an optional drop shadow and a shine image stacked over its front table.
 * The shadow's drawable follows the style's background drawable in black: it is set in the
 * constructor and again whenever setStyle runs. drawBackground paints the shadow before the normal
 * background.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import lombok.Getter;
import lombok.Setter;

public class JuicyTextButton extends TextOffsetButton {

    @Getter
    private final Shadow shadow = new Shadow(this, 100f, 8f);

    @Setter
    private boolean shouldDrawShadow = true;

    public JuicyTextButton(boolean buildImmediately, Style style, GameFont font, String textKey) {
        super(buildImmediately, style, font, textKey);

        // White is forced for both the enabled and the disabled label colours only when the button
        // is built immediately.
        if(buildImmediately) {
            setDisabledLabelColor(ColorLibrary.WHITE.getColor());
            setEnabledLabelColor(ColorLibrary.WHITE.getColor());
        }
        shadow.setShadowDrawable(Resources.getDrawable(style.getBackgroundPath(), Color.BLACK));

    }

    /**
     * Uses an empty text key with the green juicy style and STROKED_36, built immediately.
     */
    public JuicyTextButton() {
        this("");
    }

    public JuicyTextButton(String textKey) {
        this(true, Style.GREEN_JUICY_50_20, GameFont.STROKED_36, textKey);
    }

    public JuicyTextButton(Style style, GameFont labelFont, String textKey) {
        this(true, style, labelFont, textKey);
    }

    public JuicyTextButton(Style style, GameFont labelFont) {
        this(true, style, labelFont, "");
    }

    @Override
    public void build () {
        super.build();

        Image shineImage = new Image(Resources.getDrawable("ui-main-screen-button-shine"),
                Scaling.fit);
        Table shinePane = new Table();
        shinePane.add(shineImage).expand().top().left().padTop(22).padLeft(25);
        // The stack is a local variable, so afterwards the front table is reachable through the
        // frontTable field, not as the cell's actor.
        Stack frontTableStack = new Stack();
        frontTableStack.add(frontTable);
        frontTableStack.add(shinePane);

        frontCell.setActor(frontTableStack);
    }

    @Override
    protected void drawBackground (Batch batch, float parentAlpha, float x, float y) {
        if(shouldDrawShadow) {
            // The shadow alpha includes this button's own colour alpha, so fading the button fades
            // its shadow too; for example, a colour alpha of 0.5 with parentAlpha 1 draws the
            // shadow at 0.5.
            shadow.drawShadow(batch, getColor().a * parentAlpha, x, y);
        }
        super.drawBackground(batch, parentAlpha, x, y);
    }

    @Override
    public void setStyle (Style style) {
        super.setStyle(style);
        // may be called from the super constructor before the shadow field is initialized
        if(shadow != null) {
            shadow.setShadowDrawable(Resources.getDrawable(style.getBackgroundPath(), Color.BLACK));
        }
    }
}
