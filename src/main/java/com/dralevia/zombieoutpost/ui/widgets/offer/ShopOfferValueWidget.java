/*
 * A badge that shows an offer's value as a percentage above a localized caption and shrinks
 * slightly while pressed. setValue writes the text and also picks the badge background from the
 * value. setColorType sets the background directly, so whichever of the two runs last decides the
 * color.
 */
package com.dralevia.zombieoutpost.ui.widgets.offer;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class ShopOfferValueWidget extends PressableTable {
    private final ILabel valuePercentLabel;

    public ShopOfferValueWidget() {
        // Uses the 22-size stroked font when no font is given.
        this(GameFont.STROKED_22);
    }

    public ShopOfferValueWidget(GameFont gameFont) {
        // While pressed, the badge is drawn at 97.5% of its size.
        setPressedScale(0.975f);
        valuePercentLabel = Labels.make(gameFont, ColorLibrary.WHITE.getColor());
        ILabel valueLabel = Labels.make(gameFont, ColorLibrary.WHITE.getColor(), I18NKeys.VALUE.getKey());

        add(valuePercentLabel).padLeft(1);
        row();
        // The negative top pad pulls the caption up close to the percentage.
        add(valueLabel).padTop(-10).padBottom(15);
    }

    public void setColorType(OfferColorType colorType){
        setBackground(colorType.getDrawable());
    }

    public void setValue(int value) {
        valuePercentLabel.setText(value + "%");
        // Thresholds: below 200 is yellow, 200 to 349 is pink, and 350 or more is orange; for
        // example, 250 shows "250%" on pink, and a negative value falls into yellow.
        if(value < 200) {
            setBackground(OfferColorType.YELLOW.getDrawable());
            return;
        }
        if(value < 350) {
            setBackground(OfferColorType.PINK.getDrawable());
            return;
        }
        setBackground(OfferColorType.ORANGE.getDrawable());
    }

    /**
     * Each constant holds the name of a badge drawable, and getDrawable looks it up through
     * Resources on every call instead of storing the result.
     */
    public enum OfferColorType {
        YELLOW("ui-shop-value-3-badge"),
        PINK("ui-shop-value-2-badge"),
        ORANGE("ui-shop-value-1-badge");


        private final String drawblePath;

        public String getDrawblePath() {
            return drawblePath;
        }

        OfferColorType(String drawblePath) {
            this.drawblePath = drawblePath;
        }

        public Drawable getDrawable() {
            return Resources.getDrawable(drawblePath);
        }
    }
}
