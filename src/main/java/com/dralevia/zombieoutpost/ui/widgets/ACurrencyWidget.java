/*
 * Builds a compact currency display: a count label on a styled background, with the currency icon
 * overlaid at its left edge and an optional green plus badge that makes the whole widget
 * clickable. A static registry maps each currency to one of the nested widget classes and
 * registers a pool supplier for that class. obtain fills the registry lazily on its first call,
 * takes a pooled instance and applies a Style. Layout relies on updateIcon resizing the icon and
 * re-padding the content cells whenever the height or the drawable changes. The nested subclasses
 * pick their currency, decide what the plus does and, in some cases, react to events by toggling
 * the plus or refreshing the count.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.DefaultPool;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.HomeBaseActivatedEvent;
import com.dralevia.zombieoutpost.events.ShopActivatedEvent;
import com.dralevia.zombieoutpost.events.TutorialsFeaturesLoadedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMResourceInjectionCompletedEvent;
import com.dralevia.zombieoutpost.events.fund.HarborPassCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.DiamondBilling;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.funds.HarborPassCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.PurchaseFightVouchersNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.logic.tutorial.features.ShopFeature;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.CustomCurrencyWidget;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.MainCurrencyWidget;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.dialogs.arena.PurchaseFightVouchersDialog;

public abstract class ACurrencyWidget extends Table {

    /**
     * Filled by init and cleared by dispose. Keys are looked up through ICurrency equality, and a
     * later put for the same currency replaces the earlier class.
     */
    private static final ObjectMap<ICurrency, Class<? extends ACurrencyWidget>> currencyWidgetMap = new ObjectMap<>();

    /**
     * Lazy-registration flag for obtain; dispose resets it so the next obtain registers everything
     * again.
     */
    static boolean init = false;

    protected final Image  currencyIcon;
    /**
     * Added with addActor rather than as a cell, so updateIcon sizes and positions it by hand and
     * it can overhang the table's bounds.
     */
    protected final PressableTable currencyIconWrapper;
    protected ILabel countLabel;
    /**
     * Both cells are captured in constructContent and dereferenced by updateIcon, so an override
     * of constructContent must assign them before the first size change.
     */
    protected Cell<ILabel> countLabelCell;
    protected Cell<Table> contentCell;
    protected final Table content;

    /**
     * Its visibility is the plus state itself: canTriggerPlus reads it, and enablePlus/disablePlus
     * write it.
     */
    private final Table plusIconWrapper;

    /**
     * Shifts the content background 7px left, so it starts slightly under the icon.
     */
    private static final int ICON_X_OFFSET = -7;
    /**
     * The icon is drawn this much taller than the widget at the top and at the bottom, and moved
     * down by the same amount so it overhangs both edges equally.
     */
    private static final int ICON_Y_OFFSET = 13;

    /**
     * Optional predicate. While it is null, only the explicit enablePlus/disablePlus calls change
     * the badge.
     */
    private PlusChecker plusChecker;
    protected Runnable onPlusTriggered;

    public ILabel getCountLabel() {
        return countLabel;
    }

    public Image getCurrencyIcon() {
        return currencyIcon;
    }

    public Cell<Table> getContentCell() {
        return contentCell;
    }

    public Cell<ILabel> getCountLabelCell() {
        return countLabelCell;
    }

    /**
     * The badge is built first and laid over the icon inside its wrapper. The label must exist
     * before constructContent, because the default layout adds it. The font sets the initial label
     * style until setStyle replaces it.
     */
    public ACurrencyWidget(GameFont font) {
        //Construct plus icon and currency icon
        Image plusIcon = new Image(Resources.getDrawable("ui-currency-green-plus-icon"));

        plusIconWrapper = new Table();
        plusIconWrapper.setFillParent(true);
        // With fill-parent, this table covers the icon wrapper. expand().bottom().right() pins the
        // plus to the icon's bottom-right corner, and the negative pads push it 6px beyond that
        // corner.
        plusIconWrapper.add(plusIcon).expand().bottom().right().padBottom(-6).padRight(-6);
        // Hidden until initPlus or enablePlus shows it.
        plusIconWrapper.setVisible(false);

        currencyIcon = new Image();
        currencyIconWrapper = new PressableTable();
        currencyIconWrapper.add(currencyIcon);
        // addActor makes the badge an overlay instead of a layout cell next to the icon.
        currencyIconWrapper.addActor(plusIconWrapper);

        countLabel = Labels.make(font);
        countLabel.setAlignment(Align.center);
        countLabel.setColor(ColorLibrary.WHITE.getColor());

        content = new Table();
        // This overridable call runs inside the base constructor, so an override runs before the
        // subclass's own field initializers and must not rely on them.
        constructContent(content);

        addListener(UIUtils.getTouchdownConsumeListener());
    }

    protected void constructContent(Table content) {
        // The left pad of 8 is only a start value: updateIcon replaces it with half the icon
        // width. The right pad of 8 stays.
        countLabelCell = content.add(countLabel).padLeft(8).padRight(8).growX();
        contentCell = add(content).grow();
        // Added after content, so the icon wrapper draws on top of the background and label.
        addActor(currencyIconWrapper);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Any height change alters the icon size, so the icon geometry and paddings are recomputed
        // here.
        updateIcon();
    }

    protected void updateIcon() {
        // Aspect ratio of the drawable's minimum size; with no drawable yet, the icon is treated
        // as square.
        float drawableRatio = currencyIcon.getDrawable() == null ? 1 : currencyIcon.getDrawable().getMinWidth() / currencyIcon.getDrawable().getMinHeight();
        // Example: a widget height of 50 gives an icon height of 50 + 2*13 = 76. A square drawable
        // then gives width 76 and widthPadding 38.
        float height = getHeight() + 2 * ICON_Y_OFFSET;
        float width = height * drawableRatio;
        float widthPadding = width * 0.5f;

        // Adjust size and position of the icon wrapper
        currencyIconWrapper.setSize(width, height);
        // y = -13 places the icon from -13 to height+13 relative to the widget.
        currencyIconWrapper.setPosition(0, -ICON_Y_OFFSET);

        // Update the padding dynamically
        contentCell.padLeft(ICON_X_OFFSET + widthPadding);
        countLabelCell.padLeft(widthPadding);
    }

    /**
     * obtain calls this on every instance it hands out. It replaces the background, then looks up
     * the label style by the font's name and applies the style's label color.
     */
    public void setStyle(Style style) {
        setContentBackground(style.getBackgroundDrawable());

        Resources resources = API.get(Resources.class);
        Label.LabelStyle labelStyle = resources.getLabelStyle(style.getLabelFont().getFontName());
        countLabel.setStyle(labelStyle);
        countLabel.setColor(style.getCountLabelColor());
    }

    /**
     * Goes through updateIcon because a new aspect ratio changes the icon width and both paddings.
     */
    public void setIconDrawable(Drawable drawable) {
        currencyIcon.setDrawable(drawable);
        updateIcon();
    }

    public void setContentBackground(Drawable drawable) {
        content.setBackground(drawable);
    }

    /**
     * Shows the number in BigNumber's friendly-string form. The float overload below formats
     * through the static helper instead.
     */
    public void setCount(BigNumber number) {
        countLabel.setText(number.getFriendlyString());
    }

    public void setCount(float value) {
        countLabel.setText(BigNumber.getFriendlyString(value));
    }

    /**
     * Without a checker, the badge stays visible until disablePlus is called.
     */
    public void initPlus(Runnable whenHit) {
        initPlus(whenHit, null);
    }

    /**
     * Each call adds another ClickListener to the whole widget, so calling it twice on one
     * instance runs whenHit twice per click.
     */
    public void initPlus(Runnable whenHit, PlusChecker plusChecker) {
        this.onPlusTriggered = whenHit;
        plusIconWrapper.setVisible(true);
        // The listener covers the entire widget, not only the badge: a click anywhere counts while
        // the plus is visible.
        this.addListener(initClickListener());

        // A null checker leaves any checker set earlier in place. A non-null one is evaluated at
        // once, so the badge can be hidden again right after being shown above.
        if (plusChecker != null) {
            setPlusChecker(plusChecker);
        }
    }

    /**
     * A direct override. The next reevaluatePlusStatus with a checker set can undo it.
     */
    public void disablePlus() {
        plusIconWrapper.setVisible(false);
    }

    public void enablePlus() {
        plusIconWrapper.setVisible(true);
    }

    public void setPlusChecker(PlusChecker plusChecker) {
        this.plusChecker = plusChecker;
        reevaluatePlusStatus();
    }

    /**
     * Without a checker this is a no-op, so visibility set by the event handlers below stands.
     */
    protected void reevaluatePlusStatus() {
        if (plusChecker == null) {
            return;
        }
        if (plusChecker.isEnabled()) {
            enablePlus();
        } else {
            disablePlus();
        }
    }

    /**
     * ClickListener fires clicked on touch-up over the widget after a touch-down on it. Subclasses
     * may return a different listener.
     */
    protected ClickListener initClickListener() {
        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The gate is read at click time, so hiding the badge disables the action without
                // removing the listener.
                if (canTriggerPlus()) {
                    onPlusTriggered.run();
                }
            }
        };
    }

    /**
     * Checks only the badge's visibility, not the widget's own visibility.
     */
    protected boolean canTriggerPlus() {
        return plusIconWrapper.isVisible();
    }

    public void setTextColor(Color color) {
        countLabel.setColor(color);
    }

    public void hide() {
        setVisible(false);
    }

    public void show() {
        setVisible(true);
    }

    /**
     * Records the class for lookup in obtain and gives the shared widget pool the supplier it uses
     * to build instances of that class.
     */
    private static <U extends ACurrencyWidget> void registerCurrencyWidget(ICurrency currency, Class<U> widgetClass, DefaultPool.PoolSupplier<U> poolSupplier) {
        currencyWidgetMap.put(currency, widgetClass);
        Pooling.WIDGET_POOL.addPool(poolSupplier, widgetClass);
    }

    /**
     * Every currency that obtain can serve must appear here; any other currency makes obtain throw
     * IllegalArgumentException.
     */
    private static void init() {
        registerCurrencyWidget(Currency.SC, SoftCurrencyWidget.class, SoftCurrencyWidget::new);
        registerCurrencyWidget(Currency.HC, HardCurrencyWidget.class, HardCurrencyWidget::new);
        registerCurrencyWidget(Currency.RW, RewardedVideoWidget.class, RewardedVideoWidget::new);
        registerCurrencyWidget(Currency.UC, UpgradeCurrencyWidget.class, UpgradeCurrencyWidget::new);
        registerCurrencyWidget(CustomCurrency.BLACK_VOUCHER, BlackVoucherWidget.class, BlackVoucherWidget::new);
        registerCurrencyWidget(CustomCurrency.TIER_COIN, TierCoinCurrencyWidget.class, TierCoinCurrencyWidget::new);
        registerCurrencyWidget(CustomCurrency.FIGHT_VOUCHER, FightVoucherWidget.class, FightVoucherWidget::new);
        registerCurrencyWidget(CustomCurrency.TACTICAL_VOUCHER, TacticalVoucherWidget.class, TacticalVoucherWidget::new);
        registerCurrencyWidget(CustomCurrency.PET_VOUCHER, PetVoucherWidget.class, PetVoucherWidget::new);
        registerCurrencyWidget(CustomCurrency.ZOMBIE_HUNT_VOUCHER, ZombieHuntCurrencyWidget.class, ZombieHuntCurrencyWidget::new);
        registerCurrencyWidget(CustomCurrency.GRAVEYARD_KEY, GraveyardTicketCurrencyWidget.class, GraveyardTicketCurrencyWidget::new);
        registerCurrencyWidget(CustomCurrency.LIBRARY_TICKET, LibraryTicketCurrencyWidget.class, LibraryTicketCurrencyWidget::new);
        registerCurrencyWidget(CustomCurrency.BARN_KEY, BarnKeyCurrencyWidget.class, BarnKeyCurrencyWidget::new);
        registerCurrencyWidget(CustomCurrency.LIBRARY_KEY, LibraryRunKeyCurrencyWidget.class, LibraryRunKeyCurrencyWidget::new);
        registerCurrencyWidget(CustomCurrency.FAME_POINTS, FamePointsCurrencyWidget.class, FamePointsCurrencyWidget::new);
        registerCurrencyWidget(HarborPassCurrency.CAP, HarborPassCapWidget.class, HarborPassCapWidget::new);
        registerCurrencyWidget(CustomCurrency.RUSH_COIN, RushCoinCurrencyWidget.class, RushCoinCurrencyWidget::new);
        registerCurrencyWidget(CustomCurrency.PET_BONES, PetBonesCurrencyWidget.class, PetBonesCurrencyWidget::new);
        registerCurrencyWidget(CustomCurrency.BRAVE_COIN, BraveCoinCurrencyWidget.class, BraveCoinCurrencyWidget::new);
        registerCurrencyWidget(CustomCurrency.DIAMOND, DiamondCurrencyWidget.class, DiamondCurrencyWidget::new);
        registerCurrencyWidget(CustomCurrency.GEAR_WHEEL, GearWheelCurrencyWidget.class, GearWheelCurrencyWidget::new  );
        registerCurrencyWidget(CustomCurrency.COMMON_MARBLE, CommonMarbleCurrencyWidget.class, CommonMarbleCurrencyWidget::new  );
        registerCurrencyWidget(CustomCurrency.RARE_MARBLE, RareMarbleCurrencyWidget.class, RareMarbleCurrencyWidget::new  );
        registerCurrencyWidget(CustomCurrency.EPIC_MARBLE, EpicMarbleCurrencyWidget.class, EpicMarbleCurrencyWidget::new  );
        registerCurrencyWidget(CustomCurrency.LEGENDARY_MARBLE, LegendaryMarbleCurrencyWidget.class, LegendaryMarbleCurrencyWidget::new  );
        registerCurrencyWidget(CustomCurrency.SEED, SeedCurrencyWidget.class, SeedCurrencyWidget::new  );
        registerCurrencyWidget(CustomCurrency.REWIND_TICKET, FarmRewindTicketCurrencyWidget.class, FarmRewindTicketCurrencyWidget::new );
        registerCurrencyWidget(CustomCurrency.FORWARD_TICKET, FarmForwardTicketCurrencyWidget.class, FarmForwardTicketCurrencyWidget::new );
        registerCurrencyWidget(CustomCurrency.TOOTH, ToothCurrencyWidget.class, ToothCurrencyWidget::new );
        registerCurrencyWidget(CustomCurrency.GOLDEN_TOOTH, GoldenToothCurrencyWidget.class, GoldenToothCurrencyWidget::new );
        registerCurrencyWidget(CustomCurrency.CLASS_DICE, ClassDiceCurrencyWidget.class, ClassDiceCurrencyWidget::new );
    }

    /**
     * Example: obtain(CustomCurrency.DIAMOND, Style.MODE_WIDGET) runs init on first use, resolves
     * DiamondCurrencyWidget, takes one from the pool and applies the stroked font, the light label
     * color and the translucent squircle background.
     */
    public static ACurrencyWidget obtain(ICurrency currencyType, Style style) {
        if (!init) {
            init();
            init = true;
        }
        Class<? extends ACurrencyWidget> widgetClass = currencyWidgetMap.get(currencyType);
        if (widgetClass == null) {
            // Thrown before the pool is touched. The message uses the currency's title.
            throw new IllegalArgumentException("No widget mapping found for payload class: " + currencyType.getTitle());
        }
        try {
            ACurrencyWidget widgetInstance = Pooling.WIDGET_POOL.obtain(widgetClass);
            widgetInstance.setStyle(style);
            return widgetInstance;
        } catch (Exception e) {
            throw new IllegalStateException("Failed to create instance of " + widgetClass.getName(), e);
        }
    }

    public static ACurrencyWidget obtain(ICurrency currencyType) {
        return obtain(currencyType, Style.DEFAULT);
    }

    /**
     * Clears only the mapping and the flag. Pools already added to the widget pool are not touched
     * here, and the next obtain registers every supplier again.
     */
    public static void dispose() {
        currencyWidgetMap.clear();
        init = false;
    }

    @Override
    public float getPrefWidth() {
        // Fixed preferred width regardless of the label text. Height comes from the enclosing
        // layout.
        return 240;
    }

    /**
     * Each constant bundles a label font, a label color, a background region name and that
     * region's tint. DEFAULT and TOP_PANEL currently hold identical values.
     */
    public enum Style {
        DEFAULT(GameFont.BOLD_22, ColorLibrary.WHITE.getColor(), Squircle.SQUIRCLE_30.getRegionName(), Color.valueOf("#262525")),
        TOP_PANEL(GameFont.BOLD_22, ColorLibrary.WHITE.getColor(), Squircle.SQUIRCLE_30.getRegionName(), Color.valueOf("#262525")),
        /**
         * Color.valueOf accepts the 8-digit form, so this background tint carries its own alpha
         * and is translucent.
         */
        MODE_WIDGET(GameFont.STROKED_22, Color.valueOf("f4e7de"), Squircle.SQUIRCLE_25.getRegionName(), Color.valueOf("#00000033")),
        DEFAULT_BROWN(GameFont.BOLD_22, Color.valueOf("#f4e7de"), Squircle.SQUIRCLE_25.getRegionName(), Color.valueOf("#77635a"));

        private final GameFont labelFont;
        private final Color countLabelColor;
        private final String drawablePath;
        private final Color drawableColor;

        Style(GameFont labelFont, Color countLabelColor, String drawablePath, Color drawableColor) {
            this.labelFont = labelFont;
            this.countLabelColor = countLabelColor;
            this.drawablePath = drawablePath;
            this.drawableColor = drawableColor;
        }

        public GameFont getLabelFont() {
            return labelFont;
        }

        public Color getCountLabelColor() {
            return countLabelColor;
        }

        public String getDrawablePath() {
            return drawablePath;
        }

        public Color getDrawableColor() {
            return drawableColor;
        }

        public Drawable getBackgroundDrawable() {
            // The tinted drawable is fetched from Resources each time a style is applied.
            return Resources.getDrawable(drawablePath, drawableColor);
        }
    }

    /**
     * Evaluated only when setPlusChecker or reevaluatePlusStatus runs, not on every frame.
     */
    public interface PlusChecker {
        boolean isEnabled();
    }

    public static class SoftCurrencyWidget extends MainCurrencyWidget {

        public SoftCurrencyWidget() {
            super(Currency.SC);
        }
    }

    /**
     * The plus opens a shop campaign whose id depends on the save data's inLTE flag. The plus is
     * shown only while the shop tutorial feature is not LOCKED.
     */
    public static class HardCurrencyWidget extends MainCurrencyWidget implements EventListener {

        public HardCurrencyWidget() {
            super(Currency.HC);

            initPlus(() -> {
                SaveData saveData = API.get(SaveData.class);

                if(saveData.inLTE()) {
                    ShopManager.showAndNavigateToCampaign("com.asm.shopHCWidget2");
                } else {
                    ShopManager.showAndNavigateToCampaign("com.shopHCWidget2");
                }
            }, () ->  {
                TutorialFeatureManager featureManager = API.get(TutorialFeatureManager.class);
                ShopFeature feature = featureManager.getFeature(ShopFeature.class);

                // Any state other than LOCKED counts as enabled.
                return feature.getState() != TutorialFeatureManager.FeatureState.LOCKED;
            } );

            EventModule eventModule = API.get(EventModule.class);
            // Registered after initPlus, so the checker has already been applied when the events
            // below start arriving.
            eventModule.registerEventListener(this);
        }

        @EventHandler
        public void onShopActivated(ShopActivatedEvent event) {
            // Shows the plus unconditionally, bypassing the checker until it is re-run.
            enablePlus();
        }

        @EventHandler
        public void onSoftTutorialsLoaded(TutorialsFeaturesLoadedEvent event) {
            // Re-runs the shop-feature checker against the feature state after loading.
            reevaluatePlusStatus();
        }

    }

    /**
     * No checker: the plus stays visible. A click goes to a shop campaign in LTE, and otherwise to
     * the source-target dialog for ad tickets.
     */
    public static class RewardedVideoWidget extends MainCurrencyWidget {

        public RewardedVideoWidget() {
            super(Currency.RW);


            initPlus(() -> {
                SaveData saveData = API.get(SaveData.class);

                if(saveData.inLTE()) {
                    ShopManager.showAndNavigateToCampaign("com.asm.adTicket90");
                } else {
                    DialogManager.showSourceTarget(SourceType.AD_TICKETS);
                }
            });
        }
    }

    public static class UpgradeCurrencyWidget extends MainCurrencyWidget {

        public UpgradeCurrencyWidget() {
            super(Currency.UC);


            // Always routes to the same shop campaign, with no checker.
            initPlus(() -> {
                ShopManager.showAndNavigateToCampaign("com.asm.shopUCWidget1");
            });
        }


        @EventHandler(priority = EventPriority.LOW)
        public void onASMResourceInjectionComplete(ASMResourceInjectionCompletedEvent event) {
            // Uses setIconDrawable so the icon size and paddings follow the new drawable's aspect
            // ratio.
            setIconDrawable(Currency.UC.getDrawable());
        }
    }

    /**
     * Like most custom-currency widgets below, this one uses the no-argument initPlus from
     * CustomCurrencyWidget, not either overload in this class.
     */
    public static class BlackVoucherWidget extends CustomCurrencyWidget {

        public BlackVoucherWidget() {
            super(CustomCurrency.BLACK_VOUCHER, GameFont.BOLD_28);

            initPlus();
        }
    }

    public static class TierCoinCurrencyWidget extends CustomCurrencyWidget {

        public TierCoinCurrencyWidget() {
            super(CustomCurrency.TIER_COIN);

            initPlus();
        }
    }

    /**
     * Adds a notification badge at the icon's top-right corner, shown while the purchase-vouchers
     * notification provider reports a count above zero. The plus opens the purchase dialog.
     */
    public static class FightVoucherWidget extends CustomCurrencyWidget {

        /**
         * A single wrapper per widget, attached to and detached from the icon wrapper as the count
         * changes.
         */
        private final NotificationWidget.Wrapper notificationWrapper = new NotificationWidget.Wrapper();

        public FightVoucherWidget() {
            super(CustomCurrency.FIGHT_VOUCHER, GameFont.BOLD_28);

            notificationWrapper.setNotificationAlignment(Align.topRight);
            notificationWrapper.setNotificationOffsetX(15);
            notificationWrapper.setNotificationOffsetY(15);

            // Runs during construction so the badge reflects the count at the moment the widget is
            // built.
            updateAndShowNotification();

            initPlus(() -> {
                DialogManager.show(PurchaseFightVouchersDialog.class);
            });
        }

        private void updateAndShowNotification() {
            PurchaseFightVouchersNotificationProvider notification = NotificationsManager.getNotification(PurchaseFightVouchersNotificationProvider.class);
            // The provider is refreshed before its count is read, so the decision uses the current
            // count rather than a stale one.
            notification.updateNotificationCount();

            if (notification.getNotificationCount() > 0) {
                showNotification(notification.getPriority());
            } else {
                hideNotification();
            }
        }

        private void showNotification(INotificationProvider.Priority priority) {
            // The inner notification widget is created only once and reused on later shows.
            if (notificationWrapper.getNotificationWidget() == null) {
                notificationWrapper.addNotificationWidget(new NotificationWidget(55, 63));
            }

            notificationWrapper.setPriority(priority);

            // scene2d's addActor detaches an actor from its current parent first, so repeated
            // shows keep a single attached wrapper.
            currencyIconWrapper.addActor(notificationWrapper);
        }

        public void hideNotification() {
            // Detaching a wrapper that is not attached does nothing.
            notificationWrapper.remove();
        }

        @EventHandler
        public void onMissionCurrencyChanged(MissionCurrencyChangedEvent event) {
            // Other mission currencies do not affect this badge.
            if (event.getCurrencyType().equals(CustomCurrency.FIGHT_VOUCHER)) {
                updateAndShowNotification();
            }
        }

        @EventHandler(priority = EventPriority.LOWEST)
        public void onDialogClosed(DialogClosed closed) {
            // Compares Class objects by identity; only closing the purchase dialog refreshes the
            // badge.
            if (closed.getAClass() == PurchaseFightVouchersDialog.class) {
                updateAndShowNotification();
            }
        }
    }

    public static class TacticalVoucherWidget extends CustomCurrencyWidget {

        public TacticalVoucherWidget() {
            super(CustomCurrency.TACTICAL_VOUCHER, GameFont.BOLD_28);

            initPlus();
        }
    }

    public static class PetVoucherWidget extends CustomCurrencyWidget {

        public PetVoucherWidget() {
            super(CustomCurrency.PET_VOUCHER, GameFont.BOLD_28);

            initPlus();
        }
    }

    public static class ZombieHuntCurrencyWidget extends CustomCurrencyWidget {
        public ZombieHuntCurrencyWidget() {
            super(CustomCurrency.ZOMBIE_HUNT_VOUCHER);

            initPlus();
        }
    }

    public static class GraveyardTicketCurrencyWidget extends CustomCurrencyWidget {
        public GraveyardTicketCurrencyWidget() {
            super(CustomCurrency.GRAVEYARD_KEY);

            initPlus();
        }
    }

    public static class LibraryTicketCurrencyWidget extends CustomCurrencyWidget {
        public LibraryTicketCurrencyWidget() {
            super(CustomCurrency.LIBRARY_TICKET);

            initPlus();
        }
    }

    public static class BarnKeyCurrencyWidget extends CustomCurrencyWidget {
        public BarnKeyCurrencyWidget() {
            super(CustomCurrency.BARN_KEY);

            initPlus();
        }
    }

    public static class LibraryRunKeyCurrencyWidget extends CustomCurrencyWidget {
        public LibraryRunKeyCurrencyWidget() {
            super(CustomCurrency.LIBRARY_KEY);

            initPlus();
        }
    }

    /**
     * No plus: the widget only displays the value.
     */
    public static class FamePointsCurrencyWidget extends CustomCurrencyWidget {
        public FamePointsCurrencyWidget() {
            super(CustomCurrency.FAME_POINTS);
        }
    }

    /**
     * Extends the base class directly and is kept in sync through HarborPassCurrencyChangedEvent.
     * It shows progress within the current harbor pass level rather than a stored balance.
     */
    public static class HarborPassCapWidget extends ACurrencyWidget implements EventListener {

        public HarborPassCapWidget() {
            super(GameFont.BOLD_28);

            // Set directly on the image, so the icon geometry is next recomputed when the widget's
            // size changes.
            currencyIcon.setDrawable(HarborPassCurrency.CAP.getDrawable());

            EventModule eventModule = API.get(EventModule.class);
            eventModule.registerEventListener(this);

            reloadValue();
        }

        @EventHandler
        public void onCurrencyUpdated(HarborPassCurrencyChangedEvent currencyChangedEvent) {
            reloadValue();
        }

        public void reloadValue() {

            int currentLevel = FundsManager.getCurrentLevel(FundsManager.FundType.HARBOR_PASS);
            float requiredProgress = FundsManager.getRequiredProgress(FundsManager.FundType.HARBOR_PASS, currentLevel);

            // Example: a value of 350.8 from the progress call and a required progress of 300 give
            // 50.8. The int cast truncates it, so 50 is shown.
            float progress = FundsManager.getProgressFromCurrentLevelRequiredProgress(FundsManager.FundType.HARBOR_PASS) - requiredProgress;
            setCount((int)(progress));
        }

        @EventHandler
        public void onZombiePassCurrencyChangedEvent(HarborPassCurrencyChangedEvent event) {
            reloadValue();
        }
    }

    public static class RushCoinCurrencyWidget extends CustomCurrencyWidget {
        public RushCoinCurrencyWidget() {
            super(CustomCurrency.RUSH_COIN);

            initPlus();
        }
    }

    public static class PetBonesCurrencyWidget extends CustomCurrencyWidget {
        public PetBonesCurrencyWidget() {
            super(CustomCurrency.PET_BONES);

            initPlus();
        }
    }

    public static class BraveCoinCurrencyWidget extends CustomCurrencyWidget {
        public BraveCoinCurrencyWidget() {
            super(CustomCurrency.BRAVE_COIN);

            initPlus();
        }
    }

    /**
     * The plus is gated by CustomCurrency.DIAMOND::isUnlocked, and the count uses localized number
     * formatting instead of the BigNumber friendly string.
     */
    public static class DiamondCurrencyWidget extends CustomCurrencyWidget implements EventListener {
        public DiamondCurrencyWidget() {
            super(CustomCurrency.DIAMOND);

            initPlus();
            // Set after initPlus made the badge visible, so an unlocked check that fails hides it
            // again immediately.
            setPlusChecker(CustomCurrency.DIAMOND::isUnlocked);

            EventModule eventModule = API.get(EventModule.class);
            eventModule.registerEventListener(this);
        }

        @EventHandler
        public void onHomeBaseActivated(HomeBaseActivatedEvent event) {
            // Forces the plus on whatever the checker last returned; a later reevaluatePlusStatus
            // can hide it again.
            enablePlus();
        }

        @Override
        public void reloadValue() {
            // The value comes from DiamondBilling's displayed count rather than from the currency
            // balance.
            setCount(DiamondBilling.getDisplayedDiamondsCount());
        }

        @Override
        public void setCount(float value) {
            countLabel.setText(MiscUtils.formatLocalizedNumberTrimTrailingZeros(value));
        }
    }

    public static class GearWheelCurrencyWidget extends CustomCurrencyWidget {
        public GearWheelCurrencyWidget() {
            super(CustomCurrency.GEAR_WHEEL);

            initPlus();
        }
    }

    /**
     * The four marble widgets take no plus and only display their values.
     */
    public static class CommonMarbleCurrencyWidget extends CustomCurrencyWidget {
        public CommonMarbleCurrencyWidget() {
            super(CustomCurrency.COMMON_MARBLE);
        }
    }

    public static class RareMarbleCurrencyWidget extends CustomCurrencyWidget {
        public RareMarbleCurrencyWidget() {
            super(CustomCurrency.RARE_MARBLE);
        }
    }

    public static class EpicMarbleCurrencyWidget extends CustomCurrencyWidget {
        public EpicMarbleCurrencyWidget() {
            super(CustomCurrency.EPIC_MARBLE);
        }
    }

    public static class LegendaryMarbleCurrencyWidget extends CustomCurrencyWidget {
        public LegendaryMarbleCurrencyWidget() {
            super(CustomCurrency.LEGENDARY_MARBLE);
        }
    }

    public static class SeedCurrencyWidget extends CustomCurrencyWidget {
        public SeedCurrencyWidget() {
            super(CustomCurrency.SEED);
            initPlus();
        }
    }

    public static class FarmRewindTicketCurrencyWidget extends CustomCurrencyWidget {
        public FarmRewindTicketCurrencyWidget() {
            super(CustomCurrency.REWIND_TICKET);
            // Uses the Runnable overload from this class, so the plus always opens the
            // source-target dialog for rewind tickets.
            initPlus( ()->{
                DialogManager.showSourceTarget(SourceType.REWIND_TICKET);
            });
        }
    }

    public static class FarmForwardTicketCurrencyWidget extends CustomCurrencyWidget {
        public FarmForwardTicketCurrencyWidget() {
            super(CustomCurrency.FORWARD_TICKET);
            // Same pattern as the rewind ticket, targeting forward tickets.
            initPlus( ()->{
                DialogManager.showSourceTarget(SourceType.FORWARD_TICKET);
            });
        }
    }

    public static class ToothCurrencyWidget extends CustomCurrencyWidget {
        public ToothCurrencyWidget() {
            super(CustomCurrency.TOOTH);
            initPlus();
        }
    }

    public static class GoldenToothCurrencyWidget extends CustomCurrencyWidget {
        public GoldenToothCurrencyWidget() {
            super(CustomCurrency.GOLDEN_TOOTH);
            initPlus();
        }
    }

    public static class ClassDiceCurrencyWidget extends CustomCurrencyWidget {
        public ClassDiceCurrencyWidget() {
            super(CustomCurrency.CLASS_DICE);
            initPlus();
        }
    }
}
