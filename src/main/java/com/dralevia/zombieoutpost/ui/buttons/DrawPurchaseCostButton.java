/*
 * Shows the price of a draw ticket top-up as one or two groups of currency icon and amount, and
 * stops clicks the player cannot afford. setCost stores the cost, passes it to the cost-state
 * subscription and calls refreshPrice. refreshPrice resolves a DrawTicketTopUpPrice, fills the
 * primary group, adds an HC secondary group only for affordable hybrid prices, rebuilds the cost
 * row, recolors the labels and updates the notification state. refreshPrice also runs from the
 * subscription callback and when a CurrencyUpdated event for HC arrives while a cost is set.
 * triggerClicked checks the last resolved price, so it is only as current as the last refresh.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.fonts.Font;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.events.CostClickRejectedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.managers.draw.DrawTicketTopUpPrice;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.RwNotificationSnoozeManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.JuicyOffsetButton;

public class DrawPurchaseCostButton extends JuicyOffsetButton implements EventListener {

    /**
     * Label colors used by refreshVisualState: this one while the button is visually enabled, the
     * next one while it is visually disabled.
     */
    private final Color enabledLabelColor = ColorLibrary.WHITE.getColor();
    private final Color disabledLabelColor = ColorLibrary.OLD_SILVER.getColor();
    /**
     * Taken from the builder, which defaults it to true, and exposed through isSupportsConfirm.
     */
    private final boolean supportsConfirm;

    public ILabel getAdditionalTextLabel() {
        return additionalTextLabel;
    }

    private final ILabel additionalTextLabel;
    private final Image primaryCurrencyImage;
    private final ILabel primaryCountLabel;
    private final Image secondaryCurrencyImage;
    private final ILabel secondaryCountLabel;
    private final Table primaryCostGroup;
    private final Table secondaryCostGroup;
    private final Table costContent;
    /**
     * Created in the constructor with refreshPrice as its callback; setCost forwards every new
     * cost to it.
     */
    private final CostOffsetButtonCostStateSubscription costStateSubscription;
    /**
     * Stays null until setCost is called; while it is null, onCurrencyUpdated ignores every event.
     */
    private Cost<ICurrency> cost;
    private Runnable onUnaffordable;
    /**
     * The price resolved by the most recent refreshPrice; when it is null, triggerClicked lets the
     * click through to the superclass.
     */
    private DrawTicketTopUpPrice price;
    private Class<? extends ANotificationProvider> notificationProvider;

    public Cost<ICurrency> getCost() {
        return cost;
    }

    public DrawTicketTopUpPrice getPrice() {
        return price;
    }

    public void setOnUnaffordable(Runnable onUnaffordable) {
        this.onUnaffordable = onUnaffordable;
    }

    /**
     * Lays out the additional text row above a cost row that at first holds only the primary
     * group. The subscription is attached and the event listener registered before the first
     * refreshVisualState; price is still null then, so every label just takes the enabled or
     * disabled color.
     */
    public DrawPurchaseCostButton(Builder builder) {
        super(builder.style);
        this.supportsConfirm = builder.supportsConfirm;

        additionalTextLabel = Labels.make(builder.additionalFont, enabledLabelColor, builder.textKey);
        additionalTextLabel.setAlignment(Align.center);

        primaryCurrencyImage = new Image();
        primaryCurrencyImage.setScaling(Scaling.fit);
        primaryCountLabel = Labels.make(builder.font, enabledLabelColor);

        secondaryCurrencyImage = new Image();
        secondaryCurrencyImage.setScaling(Scaling.fit);
        secondaryCountLabel = Labels.make(builder.font, enabledLabelColor);

        Table contentContainer = new Table();
        contentContainer.defaults().center();
        contentContainer.add(additionalTextLabel).growX().padTop(6f);
        contentContainer.row();

        primaryCostGroup = buildCostGroup(primaryCurrencyImage, primaryCountLabel, PRIMARY_ICON_SIZE);
        secondaryCostGroup = buildCostGroup(secondaryCurrencyImage, secondaryCountLabel, SECONDARY_ICON_SIZE);

        costContent = new Table();
        costContent.defaults().center();
        costContent.add(primaryCostGroup);

        contentContainer.add(costContent).padTop(6f);
        // frontTable comes from the superclass; the whole content grows to fill it.
        frontTable.add(contentContainer).grow();

        costStateSubscription = new CostOffsetButtonCostStateSubscription(this::refreshPrice);
        costStateSubscription.attach();
        // Without this registration, onCurrencyUpdated would never receive HC balance changes.
        API.get(EventModule.class).registerEventListener(this);

        refreshVisualState();
    }

    public Class<? extends ANotificationProvider> getNotificationProvider() {
        return notificationProvider;
    }

    public boolean isSupportsConfirm() {
        return supportsConfirm;
    }

    /**
     * Builds a square icon of the given size with a 12px gap before its label, giving 62 for the
     * primary group and 54 for the secondary group.
     */
    private Table buildCostGroup(Image image, ILabel label, float iconSize) {
        Table group = new Table();
        group.defaults().center();
        group.add(image).size(iconSize).padRight(12f);
        group.add(label);
        return group;
    }

    @Override
    protected void buildInner(Table table) {
        super.buildInner(table);
    }

    /**
     * Registers this button with both managers under the provider before storing it, then
     * refreshes the notification state at once rather than waiting for the next price refresh.
     */
    public void setNotificationProvider(Class<? extends ANotificationProvider> notificationProvider) {
        NotificationsManager.registerButton(notificationProvider, this);
        RwNotificationSnoozeManager.registerButton(notificationProvider, this);
        this.notificationProvider = notificationProvider;
        updateNotificationInternal();
    }

    public void setCost(Cost<ICurrency> cost) {
        this.cost = cost;
        costStateSubscription.setCost(cost);
        refreshPrice();
    }

    /**
     * With no onClick handler nothing happens, and onUnaffordable does not run either. When a
     * price exists and canAfford is false, the click is consumed: the rejection event fires only
     * if a cost is set, then onUnaffordable runs if one was given.
     */
    @Override
    protected void triggerClicked() {
        if (onClick == null) {
            return;
        }

        if (price != null && !price.canAfford()) {
            if (cost != null) {
                CostClickRejectedEvent.fire(price.getTicketCurrency(), cost.getSku());
            }
            if (onUnaffordable != null) {
                onUnaffordable.run();
            }
            return;
        }

        super.triggerClicked();
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();
        // Re-applied after the base state change, because label colors and the shortage highlight
        // depend on isVisuallyEnabled.
        refreshVisualState();
    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();
        refreshVisualState();
    }

    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated event) {
        if (cost == null) {
            return;
        }
        // Only HC balance changes trigger a re-resolve here; events for any other currency are
        // ignored.
        if (event.getCurrency() == Currency.HC) {
            refreshPrice();
        }
    }

    private void refreshPrice() {
        price = DrawTicketTopUpPrice.resolve(cost);
        // With no resolvable price, both groups are emptied and the row falls back to the primary
        // group alone.
        if (price == null) {
            primaryCurrencyImage.setDrawable(null);
            primaryCountLabel.setText("");
            secondaryCurrencyImage.setDrawable(null);
            secondaryCountLabel.setText("");
            rebuildCostRow(false);
            updateNotificationInternal();
            return;
        }

        // Shortage mode applies when the price is overall unaffordable. The primary group then
        // shows the ticket currency with the requested ticket amount, and the secondary group is
        // hidden.
        boolean shortageMode = shouldShowUnavailableTicketProgress(price);
        updateCostGroup(primaryCurrencyImage, primaryCountLabel,
                resolvePrimaryCurrency(price, shortageMode), resolvePrimaryAmountText(price, shortageMode));

        // For example, an affordable hybrid price shows the ticket currency with
        // getTicketSpendAmount as primary and HC with getHcAmount as secondary. An HC_ONLY price
        // shows HC with getHcAmount alone.
        boolean showSecondaryCost = shouldShowSecondaryCost(price, shortageMode);
        if (showSecondaryCost) {
            updateCostGroup(secondaryCurrencyImage, secondaryCountLabel, Currency.HC, price.getHcAmount());
            secondaryCurrencyImage.setVisible(true);
            secondaryCountLabel.setVisible(true);
        } else {
            secondaryCurrencyImage.setDrawable(null);
            secondaryCountLabel.setText("");
            // The group is hidden here, and updateCostGroup makes it visible again the next time
            // it is filled.
            secondaryCurrencyImage.setVisible(false);
            secondaryCountLabel.setVisible(false);
        }

        rebuildCostRow(showSecondaryCost);

        refreshVisualState();
        updateNotificationInternal();
    }

    private void updateCostGroup(Image image, ILabel label, ICurrency currency, int amount) {
        // Clamps negative amounts, so -5 is shown as "0".
        updateCostGroup(image, label, currency, String.valueOf(Math.max(0, amount)));
    }

    private void updateCostGroup(Image image, ILabel label, ICurrency currency, CharSequence text) {
        // A null currency clears the icon and text but leaves visibility as it was.
        if (currency == null) {
            image.setDrawable(null);
            label.setText("");
            return;
        }

        image.setDrawable(currency.getDrawable());
        label.setText(text == null ? "" : text);
        image.setVisible(true);
        label.setVisible(true);
    }

    private boolean shouldShowUnavailableTicketProgress(DrawTicketTopUpPrice price) {
        return price != null && price.isOverallUnaffordable();
    }

    private boolean shouldShowSecondaryCost(DrawTicketTopUpPrice price, boolean shortageMode) {
        return price != null && price.isHybrid() && !shortageMode;
    }

    /**
     * Shortage mode always shows tickets, even for HC_ONLY prices; outside shortage, only HC_ONLY
     * switches the icon to HC.
     */
    private ICurrency resolvePrimaryCurrency(DrawTicketTopUpPrice price, boolean shortageMode) {
        if (price == null) {
            return null;
        }
        if (shortageMode) {
            return price.getTicketCurrency();
        }
        if (price.getMode() == DrawTicketTopUpPrice.Mode.HC_ONLY) {
            return Currency.HC;
        }
        return price.getTicketCurrency();
    }

    /**
     * Mirrors resolvePrimaryCurrency case by case, so the amount always matches the icon chosen
     * there.
     */
    private CharSequence resolvePrimaryAmountText(DrawTicketTopUpPrice price, boolean shortageMode) {
        if (price == null) {
            return "";
        }
        if (shortageMode) {
            return String.valueOf(price.getRequestedTicketAmount());
        }
        if (price.getMode() == DrawTicketTopUpPrice.Mode.HC_ONLY) {
            return String.valueOf(price.getHcAmount());
        }
        return String.valueOf(price.getTicketSpendAmount());
    }

    private void refreshVisualState() {
        // The base color is set for all three labels first; the primary count label may then be
        // overridden with the shortage color.
        Color color = isVisuallyEnabled() ? enabledLabelColor : disabledLabelColor;
        additionalTextLabel.setColor(color);
        primaryCountLabel.setColor(color);
        secondaryCountLabel.setColor(color);

        if (shouldHighlightPrimaryShortage()) {
            primaryCountLabel.setColor(HONEST_SHORTAGE_LABEL_COLOR);
        }
    }

    /**
     * The shortage color applies only while the button is visually enabled; a disabled button
     * keeps the disabled color even when the price is unaffordable.
     */
    private boolean shouldHighlightPrimaryShortage() {
        return isVisuallyEnabled() && price != null && price.isOverallUnaffordable();
    }

    private void rebuildCostRow(boolean showSecondaryCost) {
        // The row is cleared and re-added rather than toggled, so the secondary group takes up no
        // space when it is absent; its 22px left pad separates it from the primary group.
        costContent.clearChildren();
        costContent.add(primaryCostGroup);
        if (showSecondaryCost) {
            costContent.add(secondaryCostGroup).padLeft(22f);
        }
    }

    private void updateNotificationInternal() {
        // Does nothing until setNotificationProvider has been called.
        if (notificationProvider == null) {
            return;
        }
        NotificationsManager.updateNotificationState(notificationProvider);
    }

    private static final float PRIMARY_ICON_SIZE = 62f;
    private static final float SECONDARY_ICON_SIZE = 54f;
    private static final Color HONEST_SHORTAGE_LABEL_COLOR = Color.valueOf("#fd1e11");
    /**
     * Defaults: the green juicy style, STROKED_36 for both fonts, an empty text key, and
     * supportsConfirm set to true.
     */
    public static class Builder {
        private OffsetButton.Style style = OffsetButton.Style.GREEN_JUICY_50_20;
        private Font font = GameFont.STROKED_36;
        private Font additionalFont = GameFont.STROKED_36;
        private String textKey = "";
        private boolean supportsConfirm = true;

        public Builder style(OffsetButton.Style style) {
            this.style = style;
            return this;
        }

        public Builder font(Font font) {
            this.font = font;
            return this;
        }

        public Builder additionalFont(Font additionalFont) {
            this.additionalFont = additionalFont;
            return this;
        }

        public Builder text(String textKey) {
            this.textKey = textKey;
            return this;
        }

        public Builder supportsConfirm(boolean supportsConfirm) {
            this.supportsConfirm = supportsConfirm;
            return this;
        }

        public DrawPurchaseCostButton build() {
            return new DrawPurchaseCostButton(this);
        }
    }
}
