/*
 * Builds the rounded feature cards shown for a subscription, each one row of cells in a bordered
 * table. The base constructor sets the background and border drawables, the padding, the icon cell
 * and the top shadow. Each nested subclass calls it first and then appends its own cells. So the
 * icon sits in the first column, followed by the subclass's text label, which grows to fill the
 * spare width, and then its value or image cells. All value texts share one font pair and the
 * secondary text color held in the static fields.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.SubscriptionStyle;

public class SubscriptionFeatureWidget extends BorderedTable {

    private final static GameFont DEFAULT_FONT = GameFont.STROKED_28;
    private final static GameFont DEFAULT_AMOUNT_FONT = GameFont.STROKED_32;
    private final static Color SECONDARY_TEXT_COLOR = Color.valueOf("#96f094");

    /**
     * Delegates to the color-and-icon constructor, using the feature color, border color and
     * feature icon taken from the style.
     */
    public SubscriptionFeatureWidget(SubscriptionStyle subscriptionStyle) {
        this(subscriptionStyle.getFeatureColor(), subscriptionStyle.getBorderColor(), subscriptionStyle.getFeatureIconDrawable());
    }

    public SubscriptionFeatureWidget(Color backgroundColor, Color borderColor, Drawable featureIcon) {
        this.setPressedScale(0.98f);

        set(Squircle.SQUIRCLE_40.getDrawable(backgroundColor), Squircle.SQUIRCLE_40_BORDER.getDrawable(borderColor));

        Image image = new Image(featureIcon, Scaling.fit);

        // The right padding of 50 is larger than the left padding of 20, which leaves room after
        // the value cell that subclasses add at the end of the row.
        padLeft(20).padRight(50);

        left();
        // The icon column has a fixed width of 60; Scaling.fit keeps the image's aspect ratio
        // inside that width.
        add(image).width(60).padRight(23);

        // The shadow and border-to-front calls run before any subclass cell exists, because
        // subclass constructors add their cells only after this constructor returns.
        UIUtils.addTopShadowActor(this).pad(8);
        this.bringBorderFront();
    }

    public static class LootingSpeed extends SubscriptionFeatureWidget {

        public LootingSpeed(SubscriptionStyle subscriptionStyle, float lootingSpeed) {
            super(subscriptionStyle);

            ILabel label = Labels.make(DEFAULT_FONT);
            label.setWrap(true);
            label.setText(I18NKeys.LOOTING_SPEED.getKey());

            ILabel amount = Labels.make(DEFAULT_AMOUNT_FONT, SECONDARY_TEXT_COLOR);
            // The (int) cast truncates the float speed, so 2.5 reaches append as 2 and 0.9 as 0.
            amount.setText(MiscUtils.append("x", (int) lootingSpeed));
            amount.setAlignment(Align.right);

            // The label takes all spare width and wraps inside it. The amount keeps a fixed,
            // right-aligned column 150 wide, so values line up across stacked cards.
            add(label).growX();
            add(amount).width(150);
        }

    }

    public static class RevenueIncrease extends SubscriptionFeatureWidget {

        public RevenueIncrease(SubscriptionStyle subscriptionStyle, int revenueIncrease) {
            super(subscriptionStyle);

            ILabel label = Labels.make(DEFAULT_FONT);
            label.setWrap(true);
            label.setText(I18NKeys.REVENUE_IN_TRADING.getKey());

            ILabel amount = Labels.make(DEFAULT_AMOUNT_FONT, SECONDARY_TEXT_COLOR);
            amount.setText(MiscUtils.append("x", revenueIncrease));
            amount.setAlignment(Align.right);

            add(label).growX();
            add(amount).width(150);
        }

    }

    public static class AutoLootAmount extends SubscriptionFeatureWidget {

        public AutoLootAmount(SubscriptionStyle subscriptionStyle, int amount) {
            super(subscriptionStyle);

            ILabel label = Labels.make(DEFAULT_FONT);
            label.setWrap(true);
            label.setText(I18NKeys.AUTO_LOOT_AMOUNT.getKey());

            ILabel amountLabel = Labels.make(DEFAULT_AMOUNT_FONT, SECONDARY_TEXT_COLOR);
            amountLabel.setText(MiscUtils.append("x", amount));
            amountLabel.setAlignment(Align.right);

            // An extra icon column of width 120 sits between the label and the amount. The amount
            // cell has no set width and is spaced 8 from the icon.
            Image image = new Image(Resources.getDrawable("ui-autoloot-speed-icon"), Scaling.fit);

            add(label).growX();
            add(image).width(120);
            add(amountLabel).spaceLeft(8);
        }

    }

    public static class DailyCurrencyLimit extends SubscriptionFeatureWidget {

        /**
         * Unlike the subclasses above, the label shows the caller's text as given rather than a
         * localization key, and the currency supplies the icon drawable.
         */
        public DailyCurrencyLimit(SubscriptionStyle subscriptionStyle, String text, ICurrency currency, int amount) {
            super(subscriptionStyle);

            ILabel label = Labels.make(DEFAULT_FONT, ColorLibrary.WHITE.getColor(), text);
            label.setWrap(true);

            // The amount is built from "+" and the amount, giving a bonus such as +50 instead of
            // the x multiplier used by the other amount cards.
            ILabel amountLabel = Labels.make(DEFAULT_AMOUNT_FONT, SECONDARY_TEXT_COLOR, MiscUtils.append("+", amount));

            Image image = new Image(currency.getDrawable(), Scaling.fit);

            add(label).growX();
            add(image).width(100).spaceLeft(28);
            add(amountLabel).spaceLeft(21);

        }

    }

    public static class TradingBenefits extends SubscriptionFeatureWidget {

        /**
         * Uses TRADING_PASS as the style when the caller does not pass one.
         */
        public TradingBenefits(String text, Drawable icon) {
            this(SubscriptionStyle.TRADING_PASS, text, icon);
        }

        public TradingBenefits(SubscriptionStyle subscriptionStyle, String text, Drawable icon) {
            super(subscriptionStyle);

            ILabel label = Labels.make(DEFAULT_FONT, ColorLibrary.WHITE.getColor(), text);
            label.setWrap(true);

            Image image = new Image(icon, Scaling.fit);

            add(label).growX();
            // Only a label and an icon are added, so this card has no amount column.
            add(image).width(100).spaceLeft(28);

        }

    }

}
