/*
 * Cost button with a drop shadow and a shine overlay, configured through a fluent Builder whose
 * settings the protected constructor applies after the parent is set up. build wraps the parent's
 * front table and a shine image in a Stack and puts that stack into the front cell. drawBackground
 * paints the shadow before the normal background. Static factories cover text above icon and text,
 * text above icon only, and discount text above text.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Font;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import lombok.Getter;

@Getter
public class JuicyCostButton extends CostOffsetButton {

    private final Shadow shadow = new Shadow(this, 100f, 8f);

    @Getter
    private Stack frontTableStack;

    /**
     * Every Builder default applies: the green juicy style, STROKED_36 fonts, the icon-with-text
     * layout, no discount and an icon height of 75.
     */
    public static JuicyCostButton defaultButton() {
        return new Builder().build();
    }

    public JuicyCostButton(OffsetButton.Style style, Font font) {
        this(new Builder()
            .style(style)
            .font(font)
        );
    }

    /**
     * Unset fields keep these defaults; the two label colours and the count formatter stay null,
     * and null means the constructor leaves the parent's value untouched.
     */
    public static class Builder {
        private boolean buildImmediately = true;
        private OffsetButton.Style style = OffsetButton.Style.GREEN_JUICY_50_20;
        private Font font = GameFont.STROKED_36;
        private Color disabledLabelColor;
        private Color notAvailableLabelColor;
        private Font additionalFont = GameFont.STROKED_36;
        private CostOffsetButton.LayoutType layoutType = CostOffsetButton.LayoutType.ICON_WITH_TEXT;
        private String textKey = null;
        private Font discountFont = GameFont.STROKED_36;
        /**
         * A discount is applied only when this is above zero, so 0 or a negative value sets
         * neither the percent nor the discount font, even if discountFont was given.
         */
        private float discountPercent = 0;
        private float iconHeight = 75f;

        private ICurrencyCountFormatter countFormatter;

        public Builder buildImmediately(boolean buildImmediately) {
            this.buildImmediately = buildImmediately;
            return this;
        }

        public Builder style(OffsetButton.Style style) {
            this.style = style;
            return this;
        }

        public Builder font(Font font) {
            this.font = font;
            return this;
        }

        public Builder disabledLabelColor(Color disabledLabelColor) {
            this.disabledLabelColor = disabledLabelColor;
            return this;
        }

        public Builder notAvailableLabelColor(Color notAvailableLabelColor) {
            this.notAvailableLabelColor = notAvailableLabelColor;
            return this;
        }

        public Builder additionalFont(Font additionalFont) {
            this.additionalFont = additionalFont;
            return this;
        }

        public Builder layoutType(CostOffsetButton.LayoutType layoutType) {
            this.layoutType = layoutType;
            return this;
        }

        public Builder text(String textKey) {
            this.textKey = textKey;
            return this;
        }

        public Builder discountFont(Font discountFont) {
            this.discountFont = discountFont;
            return this;
        }

        public Builder iconHeight(float iconHeight) {
            this.iconHeight = iconHeight;
            return this;
        }

        public Builder discount(float discountPercent) {
            this.discountPercent = discountPercent;
            return this;
        }

        public Builder countFormatter(ICurrencyCountFormatter countFormatter) {
            this.countFormatter = countFormatter;
            return this;
        }

        public JuicyCostButton build() {
            return new JuicyCostButton(this);
        }
    }

    /**
     * When buildImmediately is false, the enabled label colour is not forced to white and the
     * parent's value stays. The other optional settings are applied either way, and iconHeight is
     * always passed on, so 75 is used unless it is overridden.
     */
    protected JuicyCostButton(Builder builder) {
        super(builder.buildImmediately, builder.style, builder.font, builder.additionalFont, builder.layoutType, builder.textKey);
        if (builder.buildImmediately) {
            setEnabledLabelColor(ColorLibrary.WHITE.getColor());
        }
        if (builder.notAvailableLabelColor != null) {
            setNotAvailableLabelColor(builder.notAvailableLabelColor);
        }
        if (builder.disabledLabelColor != null) {
            setDisabledLabelColor(builder.disabledLabelColor);
        }
        if (builder.discountPercent > 0f) {
            setIapDiscountPercent(builder.discountPercent);
            setDiscountLabelFont(builder.discountFont);
        }
        if (builder.countFormatter != null) {
            setCurrencyCountFormatter(builder.countFormatter);
        }
        setIconHeight(builder.iconHeight);
    }

    @Override
    public void build () {
        // The parent build runs first so that frontTable already holds its content before it is
        // stacked.
        super.build();

        Image shineImage = new Image(Resources.getDrawable("ui-main-screen-button-shine"), Scaling.fit);
        Table shinePane = new Table();
        // The shine sits in its own table, pinned to the top-left corner with 22 top and 25 left
        // padding, so it overlays the front content rather than being laid out beside it.
        shinePane.add(shineImage).expand().top().left().padTop(22).padLeft(25);

        frontTableStack = new Stack();
        frontTableStack.add(frontTable);
        frontTableStack.add(shinePane);

        // After the cell's actor is replaced, the front table is reached through frontTableStack
        // rather than directly from the cell.
        frontCell.setActor(frontTableStack);
    }

    @Override
    protected void drawBackground (Batch batch, float parentAlpha, float x, float y) {
        // The shadow is drawn first so that the background drawn next covers it where they
        // overlap.
        shadow.drawShadow(batch, parentAlpha, x, y);
        super.drawBackground(batch, parentAlpha, x, y);
    }

    /**
     * The label and the additional label share labelFont. The discount percent and font are set
     * after construction rather than through the Builder.
     */
    public static JuicyCostButton makeAboveDiscountText (Font discountLabelFont, Font labelFont, float discountPercent) {
        JuicyCostButton button = new JuicyCostButton(new Builder()
            .style(Style.GREEN_JUICY_50_20)
            .font(labelFont)
            .additionalFont(labelFont)
            .layoutType(LayoutType.DISCOUNT_TEXT_ABOVE_TEXT)
        );
        button.setIapDiscountPercent(discountPercent);
        button.setDiscountLabelFont(discountLabelFont);

        // The additional label takes the main label's current enabled and not-available colours,
        // read after the constructor has run.
        button.setEnabledAdditionalLabelColor(button.enabledLabelColor);
        button.setNotAvailableAdditionalLabelColor(button.notAvailableLabelColor);

        return button;
    }

    public static JuicyCostButton makeAboveText(OffsetButton.Style style, Font labelFont, Font additionalFont, String text) {
       return new JuicyCostButton(new Builder()
            .style(style)
            .font(labelFont)
            .additionalFont(additionalFont)
            .layoutType(LayoutType.TEXT_ABOVE_ICON_WITH_TEXT)
            .text(text)
        );
    }

    /**
     * Only the additional font is set, so the main font stays at the STROKED_36 default.
     */
    public static JuicyCostButton makeAboveTextIconOnly(OffsetButton.Style style, GameFont labelFont, String text) {
        return new JuicyCostButton(new Builder()
            .style(style)
            .additionalFont(labelFont)
            .layoutType(LayoutType.TEXT_ABOVE_ICON_ONLY)
            .text(text)
        );
    }

    /**
     * The single font given here becomes the discount label font, while the label and the
     * additional label use STROKED_36.
     */
    public static JuicyCostButton makeAboveDiscountText(Font labelFont, float discountPercent) {
        return makeAboveDiscountText(labelFont, GameFont.STROKED_36, discountPercent);
    }
}
