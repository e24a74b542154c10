/*
 * Cost-showing button built on OffsetButton: it displays a currency icon, a count label and
 * optional discount and additional text labels, arranged by one of several LayoutType strategies
 * that rebuild frontTable and record which cells hold the icon, count and extra text. A CostStyle
 * pairs the base button Style with a background drawable for the count area, and CostStyle.of
 * caches one default per Style. Cost and state handling goes to CostOffsetButtonStateController,
 * which is polled on each act and refreshed by every setter that calls updateState, while
 * per-state rendering and click handling go to helper classes through package-private accessors.
 * Label colors switch between enabled, disabled and not-available sets through reevaluate,
 * visuallyEnable, visuallyDisable and setUnaffordable.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Font;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.RwNotificationSnoozeManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.cost.DiscountLabelContainer;

/**
 * The state controller is created as the last step of the constructor, so any setter that calls
 * updateState relies on construction having completed.
 */
public class CostOffsetButton extends OffsetButton {


    /**
     * Height the constructor gives the currency icon through setIconHeight; the icon's width then
     * follows from its drawable scaled to that height.
     */
    public static final int DEFAULT_ICON_SIZE = 75;
    /**
     * Set only by the layouts that place additionalTextLabel; other layouts leave it at its
     * previous value, which may be null.
     */
    protected Cell<ILabel> additionalTextLabelCell;
    public ILabel getAdditionalTextLabel() {
        return additionalTextLabel;
    }

    public Cell<ILabel> getAdditionalTextLabelCell() {
        return additionalTextLabelCell;
    }

    /**
     * Cell fields are reassigned each time a layout strategy runs, so a reference taken before a
     * layout change can point at a cell no longer in frontTable.
     */
    public Cell<Image> getCurrencyViewCell() {
        return currencyViewCell;
    }

    public Cell<ILabel> getCurrencyCountCell() {
        return currencyCountCell;
    }

    public Cost<ICurrency> getCost() {
        return cost;
    }
    public CostOffsetButton.CostStyle getCostStyle() {
        return costStyle;
    }



    /**
     * Pairs a base Style with the color and asset name of the count background; instances come
     * only from Builder or the cached of, and their fields are final.
     */
    public final static class CostStyle {
        /**
         * Keyed by Style equality; an entry is added on the first request for a Style and kept
         * from then on.
         */
        private static final ObjectMap<Style, CostStyle> DEFAULT_CACHE = new ObjectMap<>();
        private static final String DEFAULT_COUNT_WRAPPER_ASSET = Squircle.SQUIRCLE_30.getRegionName();
        private static final Color DEFAULT_COUNT_WRAPPER_COLOR = Color.valueOf("#00000030");

        private final Style baseStyle;
        private final Color countBackgroundColor;
        private final String countBackgroundAssetPath;

        public Style getBaseStyle() {
            return baseStyle;
        }

        public Color getCountBackgroundColor() {
            return countBackgroundColor;
        }

        public String getCountBackgroundAssetPath() {
            return countBackgroundAssetPath;
        }

        /**
         * Null builder values fall back to the defaults, so a built CostStyle always holds a
         * non-null color and asset path.
         */
        private CostStyle(Builder builder) {
            if (builder.baseStyle == null) {
                throw new IllegalArgumentException("baseStyle");
            }

            this.baseStyle = builder.baseStyle;
            this.countBackgroundColor = builder.countBackgroundColor != null
                    ? builder.countBackgroundColor
                    : Color.valueOf("#00000030");
            this.countBackgroundAssetPath = builder.countBackgroundAssetPath != null
                    ? builder.countBackgroundAssetPath
                    : DEFAULT_COUNT_WRAPPER_ASSET;
        }

        public static Builder builder(Style baseStyle) {
            return new Builder(baseStyle);
        }

        /**
         * Repeated calls with one Style return the same instance, e.g. two buttons built from the
         * same Style share one CostStyle; a style with a custom count background must come from
         * builder instead.
         */
        public static CostStyle of(Style baseStyle) {
            CostStyle style = DEFAULT_CACHE.get(baseStyle);
            if (style == null) {
                style = builder(baseStyle).build();
                DEFAULT_CACHE.put(baseStyle, style);
            }
            return style;
        }

        /**
         * With an asset path the named drawable is loaded, tinted when a color is set; without a
         * path it falls back to a squircle tinted with the color, or null when there is no color
         * either.
         */
        public Drawable getCountWrapperDrawable() {
            if (countBackgroundAssetPath == null) {
                return countBackgroundColor != null
                        ? Squircle.SQUIRCLE_30.getDrawable(countBackgroundColor)
                        : null;
            }
            return countBackgroundColor != null
                    ? Resources.getDrawable(countBackgroundAssetPath, countBackgroundColor)
                    : Resources.getDrawable(countBackgroundAssetPath);
        }


        /**
         * Starts from the default count background color and asset; only the color can be changed
         * before build.
         */
        public static final class Builder {
            private final Style baseStyle;
            private Color countBackgroundColor;
            private final String countBackgroundAssetPath;

            private Builder(Style baseStyle) {
                if (baseStyle == null) {
                    throw new IllegalArgumentException("baseStyle");
                }
                this.baseStyle = baseStyle;
                this.countBackgroundColor = DEFAULT_COUNT_WRAPPER_COLOR;
                this.countBackgroundAssetPath = DEFAULT_COUNT_WRAPPER_ASSET;
            }

            /**
             * Copies an existing style, giving the color its own Color instance so changes to the
             * copy's color leave the source untouched.
             */
            private Builder(CostStyle source) {
                this.baseStyle = source.baseStyle;
                this.countBackgroundColor = source.countBackgroundColor != null
                        ? new Color(source.countBackgroundColor)
                        : null;
                this.countBackgroundAssetPath = source.countBackgroundAssetPath;
            }



            /**
             * Passing null is allowed; the CostStyle constructor then restores the default color.
             */
            public Builder countBackgroundColor(Color color) {
                this.countBackgroundColor = color;
                return this;
            }


            public CostStyle build() {
                return new CostStyle(this);
            }
        }
    }

    protected CostStyle costStyle;
    protected LayoutType layoutType;
    protected Cost<ICurrency> cost;
    /**
     * Read by package helpers through getIapDiscountPercentInternal; changing it through the
     * setter refreshes the state.
     */
    private float iapDiscountPercent = 0;
    /**
     * Each flag is set once the matching discount color is given explicitly; from then on the
     * general label color setter no longer overwrites that discount color.
     */
    private boolean customDisabledDiscountLabelColor;
    private boolean customEnabledDiscountLabelColor;
    private boolean showRwLimitLabel;
    protected boolean configured = false;

    /**
     * Provider class this button is registered with; null until setNotificationProvider is called.
     */
    protected Class<? extends ANotificationProvider> notificationProvider;
    /**
     * Label colors used by reevaluate and the visual enable and disable methods; each setter for
     * them also calls updateState.
     */
    protected Color enabledLabelColor = ColorLibrary.MAY_GREEN.getColor();
    protected Color enabledAdditionalLabelColor = ColorLibrary.WHITE.getColor();
    protected Color disabledLabelColor = ColorLibrary.OLD_SILVER.getColor();
    protected Color notAvailableLabelColor = Color.valueOf("#fd1e11");

    protected Color notAvailableAdditionalLabelColor = ColorLibrary.WHITE.getColor();
    /**
     * Per-state replacement text for the count label, written by setStateCountTextOverride and
     * read by getStateCountTextOverride.
     */
    private final ObjectMap<CostState, String> countTextOverrides = new ObjectMap<>();

    /**
     * Passed to the click logic on each click; true unless changed.
     */
    private boolean confirmIfDiamond = true;
    private ExternalUpdateLogic externalUpdateLogic;
    /**
     * Identity formatter that returns the count text unchanged.
     */
    public static final ICurrencyCountFormatter DEFAULT_FORMATTER = sequence -> sequence;

    /**
     * Prefixes the count text with x, e.g. 5 becomes x5.
     */
    public static final ICurrencyCountFormatter WRAP_X_FORMATTER = sequence -> MiscUtils.append("x", sequence);

    private ICurrencyCountFormatter currencyCountFormatter = DEFAULT_FORMATTER;

    /**
     * Handed to the click logic with each click; null unless set.
     */
    private Runnable onUnaffordable;

    /**
     * Each constant owns one strategy instance shared by every button; the strategy classes have
     * no fields, so all per-layout state lives in the button passed to apply.
     */
    public enum LayoutType {
        TEXT_ONLY(new TextOnlyLayoutStrategy()),
        ICON_ONLY(new IconOnlyLayoutStrategy()),

        ICON_WITH_TEXT(new IconWithTextLayoutStrategy()),

        TEXT_ABOVE_ICON_WITH_TEXT(new TextAboveIconWithTextLayoutStrategy()),

        TEXT_ICON_TEXT(new TextIconTextLayoutStrategy()),

        DISCOUNT_TEXT_ABOVE_TEXT(new DiscountTextAboveTextLayoutStrategy()),

        DISCOUNT_TEXT_ABOVE_TEXT_ICON(new DiscountTextAboveTextIconLayoutStrategy()),

        TEXT_ABOVE_ICON_ONLY(new TextAboveIconOnlyLayoutStrategy())
        ;

        private final ButtonLayoutStrategy strategy;

        public ButtonLayoutStrategy getStrategy() {
            return strategy;
        }

        LayoutType(ButtonLayoutStrategy strategy) {
            this.strategy = strategy;
        }

        public void apply(CostOffsetButton button) {
            strategy.apply(button);
        }
    }
    /**
     * Owns the cost and current-state logic; the cost setters and updateState delegate to it.
     */
    private final CostOffsetButtonStateController stateController;
    protected final Image currencyImage;
    protected Cell<ILabel> currencyCountCell;
    protected Cell<Image> currencyViewCell;

    /**
     * Icons loaded once per button and exposed to package classes through the internal getters.
     */
    private final Drawable adWatchDrawable;
    private final Drawable timerDrawable;
    protected final ILabel countLabel;
    protected final ILabel discountLabel;

    protected final ILabel additionalTextLabel;

    /**
     * Last state passed to setCurrentState; null until the first call.
     */
    private CostState currentState;

    /**
     * Created lazily by the discount layouts and reused when a layout is applied again.
     */
    private DiscountLabelContainer discountLabelContainer;
    /**
     * Start as the general enabled and disabled colors and keep following them until set
     * explicitly.
     */
    protected Color enabledDiscountLabelColor;
    protected Color disabledDiscountLabelColor;
    /**
     * Scratch tables reused by the layout strategies; each strategy resets them before use, so a
     * new layout drops the children and settings left by the previous one.
     */
    private final Table tmpConstructionTable = new Table();
    private final Table tmpConstructionTable2 = new Table();


    /**
     * Order matters: the icon and labels must exist before build lays them out, and the discount
     * colors copy the general ones before any setter runs; setCostStyle then applies the base
     * style again only if frontTable exists at that point.
     */
    public CostOffsetButton(boolean build, CostStyle costStyle, Font font, Font additionFont, LayoutType type, String displayText) {
        super();
        // A null style is rejected before any field is set.
        if(costStyle == null) throw new IllegalArgumentException("style");

        this.costStyle = costStyle;
        layoutType = type;

        // Preferred size comes from the image size computed by layout, so the table sizes the icon
        // by its drawable rather than by the cell.
        currencyImage = new Image() {
            @Override
            public float getPrefWidth() {
                return getImageWidth();
            }

            @Override
            public float getPrefHeight() {
                return getImageHeight();
            }

            // Re-running layout right after a drawable change recomputes the image size, so the
            // preferred width is correct before the next table layout.
            @Override
            public void setDrawable(Drawable drawable) {
                super.setDrawable(drawable);
                layout();
            }

            // Keeps the image's own width and current height whatever the caller passes, so table
            // layout cannot stretch the icon; height changes only through setIconHeight.
            @Override
            public void setBounds(float x, float y, float width, float height) {
                super.setBounds(x, y, getImageWidth(), getHeight());
            }
        };

        // fillY scales the drawable to the actor's height, so the image width grows with icon
        // height, e.g. a drawable 50 wide and 100 tall at height 75 gets an image width of 37.5.
        currencyImage.setScaling(Scaling.fillY);

        setIconHeight(DEFAULT_ICON_SIZE);

        adWatchDrawable = Resources.getDrawable("ui-ads-icon");
        timerDrawable = Resources.getDrawable("ui-time-icon");

        countLabel = Labels.make(font, enabledLabelColor, "1111");
        discountLabel = Labels.make(font, enabledLabelColor, displayText);

        additionalTextLabel = Labels.make(additionFont, enabledAdditionalLabelColor, displayText);
        additionalTextLabel.setAlignment(Align.center);

        enabledDiscountLabelColor = enabledLabelColor;
        disabledDiscountLabelColor = disabledLabelColor;
        if(build) build(costStyle.getBaseStyle());

        setCostStyle(costStyle);
        stateController = new CostOffsetButtonStateController(this);
    }

    public Class<? extends ANotificationProvider> getNotificationProvider() {
        return notificationProvider;
    }

    public void setShowRwLimitLabel(boolean showRwLimitLabel) {
        this.showRwLimitLabel = showRwLimitLabel;
    }

    public void setConfirmIfDiamond(boolean confirmIfDiamond) {
        this.confirmIfDiamond = confirmIfDiamond;

    }

    public void setExternalUpdateLogic(ExternalUpdateLogic externalUpdateLogic) {
        this.externalUpdateLogic = externalUpdateLogic;
    }

    public void setCurrencyCountFormatter(ICurrencyCountFormatter currencyCountFormatter) {
        this.currencyCountFormatter = currencyCountFormatter;
    }

    public ICurrencyCountFormatter getCurrencyCountFormatter() {
        return this.currencyCountFormatter;
    }

    public interface ExternalUpdateLogic {
        void updateState(CostOffsetButton button);
    }

    /**
     * Also updates the enabled discount color unless setEnabledDiscountLabelColor was called
     * earlier, then refreshes the state.
     */
    public void setEnabledLabelColor(Color enabledLabelColor) {
        this.enabledLabelColor = enabledLabelColor;
        if(!customEnabledDiscountLabelColor){
            this.enabledDiscountLabelColor = enabledLabelColor;
        }
        updateState();
    }

    /**
     * Color for additionalTextLabel in the enabled set; refreshes the state.
     */
    public void setEnabledAdditionalLabelColor(Color enabledLabelColor) {
        this.enabledAdditionalLabelColor = enabledLabelColor;
        updateState();
    }
    /**
     * Color for additionalTextLabel in the not-available set used by setUnaffordable; refreshes
     * the state.
     */
    public void setNotAvailableAdditionalLabelColor(Color enabledLabelColor) {
        this.notAvailableAdditionalLabelColor = enabledLabelColor;
        updateState();
    }

    /**
     * Also updates the disabled discount color unless setDisabledDiscountLabelColor was called
     * earlier.
     */
    public void setDisabledLabelColor(Color disabledLabelColor) {
        this.disabledLabelColor = disabledLabelColor;
        if(!customDisabledDiscountLabelColor){
            this.disabledDiscountLabelColor = disabledLabelColor;
        }
        updateState();
    }

    /**
     * Looks up a label style by font name in Resources and replaces the discount label's whole
     * style.
     */
    public void setDiscountLabelFont(Font font){
        discountLabel.setStyle(API.get(Resources.class).getLabelStyle(font.getFontName()));
        updateState();
    }

    public void setNotAvailableLabelColor(Color notAvailableLabelColor) {
        this.notAvailableLabelColor = notAvailableLabelColor;
        updateState();
    }

    /**
     * Marks the enabled discount color as custom so later setEnabledLabelColor calls leave it
     * alone.
     */
    public void setEnabledDiscountLabelColor(Color discountLabelColor) {
        this.enabledDiscountLabelColor = discountLabelColor;
        customEnabledDiscountLabelColor = true;
        updateState();
    }
    public void setDisabledDiscountLabelColor(Color discountLabelColor) {
        this.disabledDiscountLabelColor = discountLabelColor;
        customDisabledDiscountLabelColor = true;
        updateState();
    }

    /**
     * Formats as bank amount, slash, count, e.g. an amount of 120 and count 5 give 120/5. The
     * result is the shared MiscUtils.builder3 buffer, cleared on each call, so it must be used
     * before anything else writes to that buffer.
     */
    public static ICurrencyCountFormatter getCurrencySlashFormatter(ICurrency currency) {
        return sequence -> {
            CharArray builder = MiscUtils.builder3;
            builder.setLength(0);

            String countText = sequence != null ? sequence.toString() : "";

            // The pooled number is returned to the pool once its friendly string has been taken.
            BigNumber bigNumberCurrency = BigNumber.pool();
            CustomCurrencyBank.getAmount(currency, bigNumberCurrency);
            CharSequence friendlyAmount = bigNumberCurrency.getFriendlyString();
            bigNumberCurrency.free();
            builder.append(friendlyAmount);

            builder.append("/");
            builder.append(countText);

            return builder;
        };
    }

    public void setIapDiscountPercent(float iapDiscountPercent) {
        this.iapDiscountPercent = iapDiscountPercent;
        updateState();
    }

    /**
     * Convenience constructors: those without text use ICON_WITH_TEXT, those with text use
     * TEXT_ABOVE_ICON_WITH_TEXT, and those taking a Style go through the cached CostStyle.of.
     */
    public CostOffsetButton(Style style, Font font) {
        this(true, CostStyle.of(style), font, font, LayoutType.ICON_WITH_TEXT,null);
    }

    public CostOffsetButton(CostStyle costStyle, Font font) {
        this(true, costStyle, font, font, LayoutType.ICON_WITH_TEXT, null);
    }

    public CostOffsetButton(boolean build, Style style, Font font) {
        this(build, CostStyle.of(style), font, font, LayoutType.ICON_WITH_TEXT, null);
    }

    public CostOffsetButton(boolean build, CostStyle costStyle, Font font) {
        this(build, costStyle, font, font, LayoutType.ICON_WITH_TEXT, null);
    }

    public CostOffsetButton(Style style, Font font, String text) {
        this(true, CostStyle.of(style), font, font, LayoutType.TEXT_ABOVE_ICON_WITH_TEXT, text);
    }

    public CostOffsetButton(CostStyle costStyle, Font font, String text) {
        this(true, costStyle, font, font, LayoutType.TEXT_ABOVE_ICON_WITH_TEXT, text);
    }

    public CostOffsetButton(Style style, Font font, Font additionFont, String text) {
        this(true, CostStyle.of(style), font, additionFont, LayoutType.TEXT_ABOVE_ICON_WITH_TEXT, text);
    }

    public CostOffsetButton(CostStyle costStyle, Font font, Font additionFont, String text) {
        this(true, costStyle, font, additionFont, LayoutType.TEXT_ABOVE_ICON_WITH_TEXT, text);
    }

    public CostOffsetButton(boolean build, Style style, Font font, Font additionFont, LayoutType type, String displayText) {
        this(build, CostStyle.of(style), font, additionFont, type, displayText);
    }

    /**
     * The base style reaches the superclass only once frontTable exists; before that the CostStyle
     * is just stored.
     */
    public void setCostStyle(CostStyle costStyle) {
        if(costStyle == null) throw new IllegalArgumentException("style");
        this.costStyle = costStyle;
        if (frontTable != null){
            super.setStyle(costStyle.getBaseStyle());
        }
    }
    /**
     * Replaces any custom CostStyle with the cached default for the given Style, so a custom count
     * background is dropped.
     */
    @Override
    public void setStyle(Style style) {
        setCostStyle(CostStyle.of(style));
    }

    /**
     * Changes only the count label's style; the discount and additional labels keep theirs.
     */
    public void setFont(Font font) {
        countLabel.setStyle(API.get(Resources.class).getLabelStyle(font.getFontName()));
    }
    public void setAdditionalTextLabelFont(Font font) {
        additionalTextLabel.setStyle(API.get(Resources.class).getLabelStyle(font.getFontName()));
    }

    /**
     * Registers with both notification managers before storing the provider, then pushes the
     * provider's current notification state.
     */
    public void setNotificationProvider(Class<? extends ANotificationProvider> notificationProvider) {
        NotificationsManager.registerButton(notificationProvider, this);
        RwNotificationSnoozeManager.registerButton(notificationProvider, this);
        this.notificationProvider = notificationProvider;
        updateNotificationInternal();
    }

    /**
     * Re-running layout after the height change makes the image width, and with it the preferred
     * width, follow the new height.
     */
    public void setIconHeight(float height) {
        currencyImage.setHeight(height);
        currencyImage.layout();
    }

    public void setOnUnaffordable(Runnable runnable) {
        this.onUnaffordable = runnable;
    }

    /**
     * Does nothing without an onClick handler; otherwise the click is decided by
     * CostOffsetButtonClickLogic.
     */
    @Override
    protected void triggerClicked() {
        if(onClick == null) return;

        // Wrapping the superclass click in a Runnable hands the decision to run it to the click
        // logic.
        Runnable state = () -> {
            super.triggerClicked();
        };

        // Affordability and visual enable state are read at click time rather than cached.
        CostOffsetButtonClickLogic.handleClick(this, cost, canAfford(), isVisuallyEnabled(), confirmIfDiamond, state, onUnaffordable, onClick);
    }

    /**
     * Default layout used by build: icon padded 5 from the left, then the count label padded 10
     * and centered vertically; zero default spacing leaves only these paddings between them.
     */
    @Override
    protected final void buildInner(Table table) {
        table.defaults().space(0);

        currencyViewCell = table.add(currencyImage).padLeft(5);
        currencyCountCell = table.add(countLabel).padLeft(10).center().expandY();
    }

    /**
     * setCost and initCost both hand the cost to the state controller, which holds the cost
     * handling.
     */
    public void setCost(Cost<ICurrency> cost) {
        stateController.setCost(cost);
    }

    protected void initCost(Cost<ICurrency> cost) {
        stateController.setCost(cost);
    }

    /**
     * Called by the color, font and discount setters here, so each change triggers a refresh
     * through the controller.
     */
    public void updateState() {
        stateController.refreshState();
    }

    public void setCountLabelAlignment(int alignment) {
        countLabel.setAlignment(alignment);
    }

    public void setCountLabelEllipsis(boolean ellipsis) {
        countLabel.setEllipsis(ellipsis);
    }

    public void formatCountLabel(int value) {
        countLabel.format(value);
    }

    public void setCountLabelStyle(Label.LabelStyle style) {
        countLabel.setStyle(style);
    }


    /**
     * Lets the state controller poll each frame after the normal actor update.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        stateController.onAct();
    }

    /**
     * No-op until a provider is set.
     */
    void updateNotificationInternal() {
        if (this.notificationProvider != null) {
            NotificationsManager.updateNotificationState(notificationProvider);
        }
    }


    /**
     * Disabled buttons stay disabled; otherwise the button is enabled with enabled colors when
     * affordable, or shown as unaffordable.
     */
    public void reevaluate() {
        if (this.isDisabled()) {
            disable();
        } else {
            if(canAfford()){
                super.enable();
                countLabel.setColor(enabledLabelColor);
                additionalTextLabel.setColor(enabledAdditionalLabelColor);
                discountLabel.setColor(enabledDiscountLabelColor);

            } else {
                setUnaffordable();
            }
        }
        // Runs in every branch, after the built-in colors, so external logic can override them.
        callExternalUpdateLogicInternal();

    }
    /**
     * Delegates to CostOffsetButtonCostLogic with the current cost field.
     */
    public boolean canAfford() {
        return CostOffsetButtonCostLogic.canAfford(cost);
    }

    void callExternalUpdateLogicInternal() {
        if (externalUpdateLogic != null){
            externalUpdateLogic.updateState(this);
        }
    }
    /**
     * Package-private accessors giving other classes in this package read access to button state.
     */
    CostState getCurrentStateInternal() {
        return currentState;
    }
    boolean isShowRwLimitLabelInternal() {
        return showRwLimitLabel;
    }
    float getIapDiscountPercentInternal() {
        return iapDiscountPercent;
    }
    Drawable getAdWatchDrawableInternal() {
        return adWatchDrawable;
    }
    Drawable getTimerDrawableInternal() {
        return timerDrawable;
    }

    @Deprecated
    public void changeValue(int value) {
        changeValue(BigNumber.make(value));
    }

    @Deprecated
    public void changeValue(BigNumber bigNumberValue) {
        // The old count is read before setCount so a change from zero can trigger a state refresh
        // below; cost must already be set.
        int oldValue = cost.getCount().toNativeInt();

        cost.setCount(bigNumberValue);
        reevaluate();
        // Cleared only after reevaluate, so reevaluate still sees the previous free flag.
        cost.setFree(false);

        // Positive counts show the friendly form; zero or negative counts show the text of
        // I18NKeys.FREE.getKey().
        if (bigNumberValue.compareTo(BigNumber.ZERO) > 0) {
            countLabel.setText(cost.getCount().getFriendlyString());
        } else {
            countLabel.setText(I18NKeys.FREE.getKey());
        }

        // Only a change from zero refreshes the state, e.g. 0 to 100 refreshes but 50 to 100 does
        // not.
        if (oldValue == 0) {
            updateState();
        }
    }

    @Deprecated
    public void changeValue(String sku) {
        // Only IAP costs take a SKU; other currencies ignore the call.
        if (cost.getCurrency() == Currency.IAP) {
            cost.setSku(sku);
            CostOffsetButtonStateRenderer.reevaluateText(this, CostState.IAP);
        }
    }

    public void setUnaffordable() {
        // visuallyEnable first resets the labels to the enabled colors; the not-available colors
        // below then overwrite them.
        visuallyEnable();

        notificationWidgetWrapper.setVisible(false);
        countLabel.setColor(notAvailableLabelColor);
        discountLabel.setColor(notAvailableLabelColor);
        additionalTextLabel.setColor(notAvailableAdditionalLabelColor);

    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();

        // The additional label uses disabledLabelColor, since it has no disabled color of its own.
        countLabel.setColor(disabledLabelColor);
        discountLabel.setColor(disabledDiscountLabelColor);
        additionalTextLabel.setColor(disabledLabelColor);
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();

        countLabel.setColor(enabledLabelColor);
        discountLabel.setColor(enabledDiscountLabelColor);
        additionalTextLabel.setColor(enabledAdditionalLabelColor);
    }

    /**
     * Factories fix the layout; makeIconOnly and makeAboveTextIconOnly use GameFont.BOLD_28 for
     * the count label.
     */
    public static CostOffsetButton makeTextOnly(Style style, GameFont backFont, String text) {
        return new CostOffsetButton(true, style, backFont, backFont, LayoutType.TEXT_ONLY, text);
    }


    public static CostOffsetButton makeIconWithText(Style style, GameFont backFont) {
        return new CostOffsetButton(true, style, backFont, backFont, LayoutType.ICON_WITH_TEXT, null);
    }
    public static CostOffsetButton makeIconOnly(Style style) {
        return new CostOffsetButton(true, style, GameFont.BOLD_28, GameFont.BOLD_28, LayoutType.ICON_ONLY, null);
    }

    public static CostOffsetButton makeAboveTextIconOnly(Style style,GameFont backFont, String additionalText) {
        return new CostOffsetButton(true, style, GameFont.BOLD_28, backFont, LayoutType.TEXT_ABOVE_ICON_ONLY, additionalText);
    }

    public static CostOffsetButton makeAboveText(Style style, Font backFont, String text) {
        return new CostOffsetButton(true, style, backFont, backFont, LayoutType.TEXT_ABOVE_ICON_WITH_TEXT, text);
    }

    public static CostOffsetButton makeAboveText(Style style, Font backFont,Font additionFont, String text) {
        return new CostOffsetButton(true, style, backFont, additionFont, LayoutType.TEXT_ABOVE_ICON_WITH_TEXT, text);
    }

    /**
     * Gives the additional text the count label's enabled and not-available colors so both text
     * parts match.
     */
    public static CostOffsetButton makeTextIconText(Style style, Font backFont, Font additionFont, String text) {
        CostOffsetButton button = new CostOffsetButton(true, style, backFont, additionFont, LayoutType.TEXT_ICON_TEXT, text);
        button.setNotAvailableAdditionalLabelColor(button.notAvailableLabelColor);
        button.setEnabledAdditionalLabelColor(button.enabledLabelColor);
        return button;
    }

    /**
     * Percent and font are set after construction, when the state controller exists, then the
     * additional label colors are matched to the count colors.
     */
    public static CostOffsetButton makeAboveDiscountText(Style style, Font backFont, Font discountFont, float discountPercent) {
        CostOffsetButton button = new CostOffsetButton(true, style, backFont, backFont, LayoutType.DISCOUNT_TEXT_ABOVE_TEXT, null);
        button.setIapDiscountPercent(discountPercent);
        button.setDiscountLabelFont(discountFont);
        button.setEnabledAdditionalLabelColor(button.enabledLabelColor);
        button.setNotAvailableAdditionalLabelColor(button.notAvailableLabelColor);
        return button;
    }

    /**
     * Additional text above the icon; currencyCountCell is left unchanged because the count label
     * isn't placed.
     */
    private static class TextAboveIconOnlyLayoutStrategy implements ButtonLayoutStrategy {
        @Override
        public void apply(CostOffsetButton button) {
            BorderedTable frontTable = button.frontTable;
            frontTable.clearChildren();
            button.additionalTextLabelCell = frontTable.add(button.additionalTextLabel).center().spaceBottom(5);
            frontTable.row();
            button.currencyViewCell = frontTable.add(button.currencyImage);

        }
    }

    /**
     * Discount label in its container on top, with the icon and count on one row below.
     */
    private static class DiscountTextAboveTextIconLayoutStrategy implements ButtonLayoutStrategy {
        @Override
        public void apply(CostOffsetButton button) {
            // The container is created once per button and reused across layout changes.
            if (button.discountLabelContainer == null) {
                button.discountLabelContainer = new DiscountLabelContainer();
            }
            button.discountLabelContainer.setLabel(button.discountLabel);

            Table temp = button.tmpConstructionTable;
            temp.reset();

            Cell<Image> iconCell = temp.add(button.currencyImage).spaceLeft(10);
            Cell<ILabel> countCell = temp.add(button.countLabel).spaceLeft(10);

            button.currencyViewCell = iconCell;
            button.currencyCountCell = countCell;

            BorderedTable frontTable = button.frontTable;
            frontTable.clearChildren();

            frontTable.add(button.discountLabelContainer);
            frontTable.row();
            frontTable.add(temp);

        }
    }

    /**
     * Like the discount layout with icon but without the icon; currencyViewCell keeps its earlier
     * value.
     */
    private static class DiscountTextAboveTextLayoutStrategy implements ButtonLayoutStrategy {
        @Override
        public void apply(CostOffsetButton button) {

            if(button.discountLabelContainer == null){
                button.discountLabelContainer = new DiscountLabelContainer();
            }
            button.discountLabelContainer.setLabel(button.discountLabel);

            Table temp = button.tmpConstructionTable;
            temp.reset();

            Cell<ILabel> countCell = temp.add(button.countLabel);

            button.currencyCountCell = countCell;

            BorderedTable frontTable = button.frontTable;
            frontTable.clearChildren();

            frontTable.add(button.discountLabelContainer);
            frontTable.row();
            frontTable.add(temp);

        }
    }

    private static class TextAboveIconWithTextLayoutStrategy implements ButtonLayoutStrategy {
        @Override
        public void apply(CostOffsetButton button) {
            Table temp = button.tmpConstructionTable;
            Table temp2 = button.tmpConstructionTable2;

            temp.reset();
            temp2.reset();

            // The count background comes from the CostStyle, so a custom style changes only this
            // layout's count area.
            temp2.setBackground(button.getCostStyle().getCountWrapperDrawable());
            button.tmpConstructionTable.clearChildren();

            Cell<Image> iconCell = temp.add(button.currencyImage).right();
            // Negative padding pulls the count background 60 under the icon.
            temp.add(temp2).padLeft(-60).left();

            // Left padding of 76 clears the 60 overlap plus 16, matching the 16 on the right, so
            // the count text starts 16 past the icon's edge.
            Cell<ILabel> countCell = temp2.add(button.countLabel).padLeft(76).padRight(16).height(62);

            // keep the icon drawn over the count background it overlaps
            button.currencyImage.toFront();

            button.currencyViewCell = iconCell;
            button.currencyCountCell = countCell;

            BorderedTable frontTable = button.frontTable;
            frontTable.clearChildren();

            button.additionalTextLabelCell = frontTable.add(button.additionalTextLabel).center().spaceBottom(2);
            frontTable.row();
            frontTable.add(temp);
        }
    }
    /**
     * Additional text, icon and count on a single row, each separated by 10.
     */
    private static class TextIconTextLayoutStrategy implements ButtonLayoutStrategy {
        @Override
        public void apply(CostOffsetButton button) {
            BorderedTable frontTable = button.frontTable;
            frontTable.clearChildren();

            button.additionalTextLabelCell = frontTable.add(button.additionalTextLabel);
            button.currencyViewCell = frontTable.add(button.currencyImage).spaceLeft(10);
            button.currencyCountCell = frontTable.add(button.countLabel).spaceLeft(10);


        }
    }
    /**
     * Icon right-aligned and count left-aligned with 20 between, both expanded vertically so they
     * stay centered in a taller button.
     */
    private static class IconWithTextLayoutStrategy implements ButtonLayoutStrategy {
        @Override
        public void apply(CostOffsetButton button) {
            BorderedTable frontTable = button.frontTable;
            frontTable.clearChildren();

            button.currencyViewCell = frontTable.add(button.currencyImage).expandY().right();
            button.currencyCountCell = frontTable.add(button.countLabel).expandY().left().spaceLeft(20);

        }
    }


    /**
     * Count label only; the icon and additional text cells keep their previous values.
     */
    private static class TextOnlyLayoutStrategy implements ButtonLayoutStrategy {
        @Override
        public void apply(CostOffsetButton button) {
            BorderedTable frontTable = button.frontTable;
            frontTable.clearChildren();

            button.currencyCountCell = frontTable.add(button.countLabel).padLeft(10).center().expandY();

        }
    }

    private interface ButtonLayoutStrategy {
        void apply(CostOffsetButton button);
    }
    /**
     * Icon only; no cell field is updated, so the cell getters return cells from the previous
     * layout.
     */
    private static class IconOnlyLayoutStrategy implements ButtonLayoutStrategy {
        @Override
        public void apply(CostOffsetButton button) {
            BorderedTable frontTable = button.frontTable;
            frontTable.clearChildren();

            frontTable.add(button.currencyImage).padLeft(5);
        }
    }
    /**
     * The renderer runs before the field changes, so during applyState getCurrentStateInternal
     * still returns the previous state.
     */
    protected void setCurrentState(CostState currentState) {
        CostOffsetButtonStateRenderer.applyState(this, currentState);

        this.currentState = currentState;
    }


    /**
     * Stores the text for the state; when that state is already current the count text is
     * re-rendered at once.
     */
    public void setStateCountTextOverride(CostState costState, String transitionText) {
        countTextOverrides.put(costState, transitionText);
        if (currentState == null) return;
        if (currentState.equals(costState)) {
            CostOffsetButtonStateRenderer.reevaluateText(this, currentState);
        }
    }

    public boolean hasStateCountTextOverride(CostState costState) {
        return countTextOverrides.containsKey(costState);
    }

    /**
     * Logs an error and returns null when no override is stored; check hasStateCountTextOverride
     * first to avoid the log.
     */
    public String getStateCountTextOverride(CostState costState) {
        if (!hasStateCountTextOverride(costState)) {
            Gdx.app.error("Cost Button", "no count text override found for state: " + costState);
        }
        return countTextOverrides.get(costState);
    }

    /**
     * Turns the count text into the displayed text; an implementation may return a shared buffer,
     * as getCurrencySlashFormatter does.
     */
    public interface ICurrencyCountFormatter {
        CharSequence formatCurrencyText(CharSequence cost);
    }
}
