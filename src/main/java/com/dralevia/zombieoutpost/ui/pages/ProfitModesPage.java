/*
 * Builds the profit-modes page: a vertically scrolling strip with three mode rows (trade gear,
 * books, farming) and a coming-soon tile, with a total-profit banner layered over the top. Each
 * row shows an overall profit bonus read from its manager and refreshes it when the matching game
 * events arrive through the event module. A row can be locked or unlocked, which adds or removes a
 * dimming overlay with unlock text and re-evaluates the row's notification provider. Each time the
 * page finishes showing, it refreshes all three rows and the banner and then slides the rows in;
 * they are hidden at show start so the slide begins from an invisible state.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.PeacefulItemEquipChanged;
import com.dralevia.zombieoutpost.events.missions.GearInventoryUpdatedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookEnhancedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbAddedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbConvertedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbEnhancedEvent;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.farm.notification.HerbsNotificationProvider;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.books.BooksNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.gear.PeacefulGearNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.ABottomPanel;
import com.dralevia.zombieoutpost.ui.pages.missions.ComingSoonWidget;
import com.dralevia.zombieoutpost.ui.pages.trade.books.BooksPage;
import com.dralevia.zombieoutpost.ui.widgets.TotalProfitBannerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.Lockable;
import com.dralevia.zombieoutpost.ui.widgets.modes.AModeRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.modes.FertilityModeComponent;
import com.dralevia.zombieoutpost.ui.widgets.modes.ModeCurrencyComponent;
import com.dralevia.zombieoutpost.ui.widgets.modes.ProfitModeComponent;

public class ProfitModesPage extends APage implements IAnimatable, IProfitModeGameplayPage {

    /**
     * Fixed height of each mode row and of the coming-soon tile, with WIDGET_SPACE as the gap
     * between them, so one row plus its gap takes 485 units of the strip.
     */
    private static final int WIDGET_HEIGHT = 435;
    private static final int WIDGET_SPACE = 50;

    /**
     * Holds only the three mode rows, not the coming-soon tile, so setPreAnimateState and animate
     * act on just those rows.
     */
    private WidgetsContainer<AModeRowWidget> container;
    private PeacefulGearRowWidget peacefulGearRowWidget;
    private BooksRowWidget booksRowWidget;
    private HerbsRowWidget herbsRowWidget;
    private TotalProfitBannerWidget totalProfitBanner;

    public ProfitModesPage() {
        // The background is offset upward by the bottom panel's preferred height and sent to the
        // back so all page content draws over it.
        ZombieHeadMovingBackground background = new ZombieHeadMovingBackground();
        background.setOffsetY(GameUI.get().getBaseUILayout().getBottomPanel().getPrefHeight());
        addActor(background);
        background.toBack();

        // Hiding the rows here and sliding them in after the show completes means they are never
        // seen in their final place before the animation starts.
        addOnShowStart(() -> {
            setPreAnimateState();
        });
        // Bonus values are re-read from the managers on every show, not only on events, so the
        // rows and banner match current data before the slide-in starts; the animation itself is
        // posted to run on a later pass of the application loop rather than inline.
        addOnShowComplete(() -> {
            booksRowWidget.updateData();
            peacefulGearRowWidget.updateData();
            herbsRowWidget.updateData();

            totalProfitBanner.updateProfitNumber();
            Gdx.app.postRunnable(this::animate);
        });
    }

    @Override
    protected void constructContent(Table content) {
        // A single white pixel tinted to a dark solid colour serves as the whole page background.
        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#373331")));

        peacefulGearRowWidget = new PeacefulGearRowWidget();
        booksRowWidget = new BooksRowWidget();
        herbsRowWidget = new HerbsRowWidget();
        ComingSoonWidget comingSoonWidget = new ComingSoonWidget();

        container = new WidgetsContainer<>(1);
        container.defaults()
                .space(WIDGET_SPACE)
                .growX().height(WIDGET_HEIGHT);
        container.add(peacefulGearRowWidget);
        container.add(booksRowWidget);
        container.add(herbsRowWidget);

        // Ties each notification provider class to its row widget; this has to come after the rows
        // are constructed, since the widget instances are passed in.
        NotificationsManager.registerButton(PeacefulGearNotificationProvider.class, peacefulGearRowWidget);
        NotificationsManager.registerButton(BooksNotificationProvider.class, booksRowWidget);
        NotificationsManager.registerButton(HerbsNotificationProvider.class, herbsRowWidget);

        // The large top padding keeps the first row below the banner area, and the coming-soon
        // tile sits after the container with the same height and spacing as a mode row.
        Table stripContainer = new Table();
        stripContainer.pad(230, 30, 100, 30);
        stripContainer.top().defaults().growX();
        stripContainer.add(container);
        stripContainer.row();
        stripContainer.add(comingSoonWidget).height(WIDGET_HEIGHT).spaceTop(WIDGET_SPACE);

        CustomScrollPane stripScroll = WidgetLibrary.SCROLL_PANE(stripContainer);

        // Total profit
        totalProfitBanner = new TotalProfitBannerWidget();
        // The banner is added as a fill-parent actor on content rather than inside the scroll
        // pane, so it stays fixed at the top while the strip scrolls under it.
        Table bannerTable = new Table();
        bannerTable.setFillParent(true);
        bannerTable.add(totalProfitBanner).growX().expandY().top().padTop(60);

        content.top();
        content.add(stripScroll).grow();
        content.addActor(bannerTable);
    }

    @Override
    protected void initCurrencyArray() {
        topPanelCurrencyArray.add(Currency.HC, Currency.RW);
    }

    @Override
    public ABottomPanel getBottomPanel() {
        // In the base layout the page reuses the layout's shared bottom panel; otherwise it falls
        // back to the panel chosen by APage.
        if (GameUI.get().isBaseLayout()) {
            return GameUI.get().getBaseUILayout().getBottomPanel();
        }
        return super.getBottomPanel();
    }

    @Override
    public void animate(float delay) {
        // Slides the container's children in from the left, undoing the hidden state set by
        // setPreAnimateState.
        MiscUtils.slideChildrenInFromLeft(container, 1500, 50, 0.06f, 0.4f);
    }

    private void setPreAnimateState() {
        for (AModeRowWidget modeWidget : container.getWidgets()) {
            modeWidget.setVisible(false);
            // Clearing actions stops any slide still running from an earlier show, so the next
            // animate starts from the hidden state.
            modeWidget.clearActions();
        }
    }

    /**
     * Reports unlocked (false) when the row does not exist yet, i.e. before constructContent has
     * run; the field is read once into a local before the check.
     */
    public boolean isPeacefulGearLocked() {
        PeacefulGearRowWidget peacefulGearRowWidget = this.peacefulGearRowWidget;
        if (peacefulGearRowWidget == null) {
            return false;
        }
        return peacefulGearRowWidget.isLocked();
    }

    public boolean isBooksLocked() {
        BooksRowWidget booksRowWidget = this.booksRowWidget;
        if (booksRowWidget == null) {
            return false;
        }
        return booksRowWidget.isLocked();
    }

    public boolean isHerbsLocked() {
        HerbsRowWidget herbsRowWidget = this.herbsRowWidget;
        if (herbsRowWidget == null) {
            return false;
        }
        return herbsRowWidget.isLocked();
    }

    public PeacefulGearRowWidget getPeacefulGearRowWidget() {
        return peacefulGearRowWidget;
    }

    public BooksRowWidget getBooksRowWidget() {
        return booksRowWidget;
    }

    public HerbsRowWidget getHerbsRowWidget() {
        return herbsRowWidget;
    }

    /**
     * Trade-gear row: shows the peaceful gear overall bonus and opens TradeGearPage on click; its
     * click handler does not check locked, unlike the other two rows.
     */
    public static class PeacefulGearRowWidget extends AModeRowWidget implements EventListener, Lockable {

        private ProfitModeComponent profitModeComponent;
        private UnlocksAtLayer unlocksAtLayer;
        /**
         * Defaults to false, so a row counts as unlocked until setLocked is called.
         */
        private boolean locked;

        public PeacefulGearRowWidget() {
            titleLabel.setText(MiscUtils.keyToUpperCase(I18NKeys.TRADE_GEAR.getKey()));
            this.setStyle(ModeWidgetStyle.GEAR);

            setOnClick(() -> {
                PageManager.show(TradeGearPage.class);
            });

            // Works only because constructFirstInfoRow has already run during the superclass
            // constructor; that override is the only place profitModeComponent is assigned.
            updateData();

            // The layer is built after updateData but is attached to the row only by setLocked.
            unlocksAtLayer = new UnlocksAtLayer();
            unlocksAtLayer.unlockText("");

            // Registration lets the @EventHandler methods below receive gear inventory and
            // equip-change events for as long as this instance stays registered.
            API.get(EventModule.class).registerEventListener(this);
        }

        @Override
        protected Table constructFirstInfoRow() {
            // The component is created here and appended after the base row content at height 100;
            // since the field has no initializer, the value set during superclass construction
            // survives.
            profitModeComponent = new ProfitModeComponent();
            Table superTop = super.constructFirstInfoRow();

            superTop.add(profitModeComponent).height(100);

            return superTop;
        }

        public void updateData() {
            // Reads the total bonus from TradeGearManager each call rather than caching it, so any
            // caller gets the current value.
            float peacefulGearOverallBonus = TradeGearManager.getPeacefulGearOverallBonus();
            profitModeComponent.setData(peacefulGearOverallBonus);
        }

        @EventHandler
        public void onInventoryUpdated(GearInventoryUpdatedEvent gearInventoryUpdatedEvent) {
            updateData();
        }

        @EventHandler
        public void onItemEquipChanged(PeacefulItemEquipChanged event) {
            updateData();
        }

        @Override
        public boolean isLocked() {
            return locked;
        }

        /**
         * Adds the overlay over the row and re-evaluates the provider, so notification state can
         * follow the lock change once the provider exists.
         */
        @Override
        public void setLocked() {
            locked = true;
            addActor(unlocksAtLayer);
            updateNotificationProviderIfInitialized(PeacefulGearNotificationProvider.class);

        }

        @Override
        public void setUnlocked() {
            locked = false;
            removeActor(unlocksAtLayer);
            updateNotificationProviderIfInitialized(PeacefulGearNotificationProvider.class);
        }
    }

    /**
     * Books row: shows the owned books' overall profit bonus, a library-ticket currency, and opens
     * BooksPage on click.
     */
    public static class BooksRowWidget extends AModeRowWidget implements EventListener, Lockable {

        private ProfitModeComponent profitModeComponent;
        private UnlocksAtLayer unlocksAtLayer;
        private boolean locked;

        public BooksRowWidget() {
            titleLabel.setText(MiscUtils.keyToUpperCase(I18NKeys.BOOKS.getKey()));
            this.setStyle(ModeWidgetStyle.BOOK);

            setOnClick(() -> {
                PageManager.show(BooksPage.class);
            });

            // This handler opens BooksPage only while the row is unlocked.
            setOnClick(() -> {
                if (!locked) {
                    PageManager.show(BooksPage.class);
                }
            });

            updateData();

            unlocksAtLayer = new UnlocksAtLayer();
            // Default unlock text is built from global level 9 through buildTradeUnlockText;
            // setUnlockLayerDataByEncounter can overwrite it.
            setUnlockLayerDataByGlobalLevel(9);

            API.get(EventModule.class).registerEventListener(this);
        }

        public void updateData() {
            float overallOwnedProfitBonus = BooksManager.getOverallOwnedProfitBonus();
            profitModeComponent.setData(overallOwnedProfitBonus);
        }

        @Override
        protected Table constructFirstInfoRow() {
            profitModeComponent = new ProfitModeComponent();
            Table superTop = super.constructFirstInfoRow();

            superTop.add(profitModeComponent).height(100);

            return superTop;
        }

        @Override
        protected Table constructSecondInfoRow() {
            Table superBottom = super.constructSecondInfoRow();
            // The library-ticket component keeps its plus button, unlike the farming row's
            // currency components.
            ModeCurrencyComponent currencyComponent = new ModeCurrencyComponent(CustomCurrency.LIBRARY_TICKET, ModeWidgetStyle.BOOK);

            superBottom.defaults().left();
            superBottom.add(currencyComponent);

            return superBottom;
        }

        @EventHandler
        public void onBooksEnhancedEvent(BookEnhancedEvent event) {
            updateData();
        }

        @Override
        public boolean isLocked() {
            return locked;
        }

        @Override
        public void setLocked() {
            locked = true;
            addActor(unlocksAtLayer);
            updateNotificationProviderIfInitialized(BooksNotificationProvider.class);

        }

        @Override
        public void setUnlocked() {
            locked = false;
            removeActor(unlocksAtLayer);
            updateNotificationProviderIfInitialized(BooksNotificationProvider.class);
        }

        /**
         * Both setters overwrite the same label text, so whichever of them runs last decides what
         * the locked overlay says.
         */
        public void setUnlockLayerDataByGlobalLevel(int globalLevelClear){
            unlocksAtLayer.unlockText(buildTradeUnlockText(globalLevelClear));
        }

        public void setUnlockLayerDataByEncounter(int encounterLevel) {
            unlocksAtLayer.unlockText(LiveFightSystem.buildEncounterUnlockText(encounterLevel));
        }
    }

    /**
     * Farming row: shows the farm's overall owned bonus, fertility and two currencies, and travels
     * to the farm on click while unlocked.
     */
    public static class HerbsRowWidget extends AModeRowWidget implements EventListener, Lockable {

        private ProfitModeComponent profitModeComponent;
        private final UnlocksAtLayer unlocksAtLayer;
        private boolean locked;

        public HerbsRowWidget() {
            titleLabel.setText(MiscUtils.keyToUpperCase(I18NKeys.FARMING.getKey()));
            this.setStyle(ModeWidgetStyle.FARMING);

            setOnClick(() -> {
                if (!locked) {
                    // Passes true and an empty completion callback, so nothing runs here after the
                    // travel finishes.
                    FarmManager.travelToFarm(true, () -> {
                    });
                }
            });

            updateData();

            unlocksAtLayer = new UnlocksAtLayer();
            // Default unlock text is built from global level 13, four levels after the books row.
            setUnlockLayerDataByGlobalLevel(13);

            API.get(EventModule.class).registerEventListener(this);
        }

        @Override
        protected Table constructFirstInfoRow() {
            profitModeComponent = new ProfitModeComponent();
            Table superTop = super.constructFirstInfoRow();

            superTop.add(profitModeComponent).height(100);

            return superTop;
        }

        @Override
        protected Table constructSecondInfoRow() {
            Table superBottom = super.constructSecondInfoRow();

            FertilityModeComponent fertilityModeComponent = new FertilityModeComponent();
            ModeCurrencyComponent seedTicketCurrencyComponent = new ModeCurrencyComponent(CustomCurrency.SEED, ModeWidgetStyle.FARMING);
            // Plus buttons are turned off on both farming currencies.
            seedTicketCurrencyComponent.disablePlus();
            ModeCurrencyComponent forwardTicketCurrencyComponent = new ModeCurrencyComponent(CustomCurrency.FORWARD_TICKET, ModeWidgetStyle.FARMING);
            forwardTicketCurrencyComponent.disablePlus();

            // The defaults set here apply to the three components added next, left-aligned with 30
            // units between them.
            superBottom.defaults().left().space(30);

            superBottom.add(fertilityModeComponent);
            superBottom.add(seedTicketCurrencyComponent);
            superBottom.add(forwardTicketCurrencyComponent);

            return superBottom;
        }

        public void updateData() {
            // Refreshed on herb added, enhanced and converted events, plus on every page show.
            float profitBonus = FarmManager.getOverallOwnedBonus();
            profitModeComponent.setData(profitBonus);
        }

        @EventHandler
        public void onHerbAdded(HerbAddedEvent event) {
            updateData();
        }

        @EventHandler
        public void onHerbEnhanced(HerbEnhancedEvent event) {
            updateData();

        }

        @EventHandler
        public void onHerbConverted(HerbConvertedEvent event) {
            updateData();
        }

        @Override
        public boolean isLocked() {
            return locked;
        }

        @Override
        public void setLocked() {
            // Same lock flow as the other rows, but tied to the herbs notification provider.
            locked = true;
            addActor(unlocksAtLayer);
            updateNotificationProviderIfInitialized(HerbsNotificationProvider.class);

        }

        @Override
        public void setUnlocked() {
            locked = false;
            removeActor(unlocksAtLayer);
            updateNotificationProviderIfInitialized(HerbsNotificationProvider.class);
        }

        public void setUnlockLayerDataByGlobalLevel(int globalLevelClear){
            unlocksAtLayer.unlockText(buildTradeUnlockText(globalLevelClear));
        }

        public void setUnlockLayerDataByEncounter(int encounterLevel) {
            unlocksAtLayer.unlockText(LiveFightSystem.buildEncounterUnlockText(encounterLevel));
        }
    }

    /**
     * Shared by all three rows; lock changes can happen before NotificationsManager has an entry
     * for the provider, and in that case the update is skipped instead of being sent for an
     * unknown provider.
     */
    private static void updateNotificationProviderIfInitialized(Class<? extends INotificationProvider> notificationProvider) {
        NotificationsManager manager = API.get(NotificationsManager.class);
        if (!manager.getNotificationProviderMap().containsKey(notificationProvider)) return; // provider not registered yet

        NotificationsManager.updateNotificationState(notificationProvider);
    }

    /**
     * Translucent overlay placed over a locked row, showing a lock icon and a centred unlock
     * message.
     */
    public static class UnlocksAtLayer extends Table {
        private final ILabel unlocksAtLabel;

        public UnlocksAtLayer() {
            // Fill-parent makes the overlay cover the whole row it is added to; the same
            // semi-transparent black is used for the outer squircle and the inner content box.
            setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#00000077")));
            setFillParent(true);

            // The label starts out with the raw key text; unlockText replaces it with the built
            // message.
            unlocksAtLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.UNLOCKS_AFTER_CLEARING_X.getKey());
            unlocksAtLabel.setAlignment(Align.center);
            Image lockImage = new Image(Resources.getDrawable("ui-gear-locked-icon"), Scaling.fit);


            Table contentTable = new Table();
            contentTable.padLeft(6).padRight(30);
            contentTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000077")));
            contentTable.add(lockImage).size(80);
            contentTable.add(unlocksAtLabel).spaceLeft(20);

            add(contentTable).height(100);
        }

        /**
         * Unlike unlockText, this passes the text through the label's format method instead of
         * setting it directly.
         */
        public void setData(String unlockedAtText) {
            unlocksAtLabel.format(unlockedAtText);
        }

        public void unlockText(String text) {
            unlocksAtLabel.setText(text);
        }
    }

    /**
     * Turns a global level into a localized "unlocks on" message naming the location title and the
     * level within that location; if GameData has no location for the level, it returns an empty
     * string and the overlay shows no text.
     */
    private static String buildTradeUnlockText(int globalLevel) {
        LocationData locationData = GameData.get().getLocationDataFromGlobalLevel(globalLevel);
        if (locationData == null) return "";
        String locationDataTitle = locationData.getTitle();
        CharSequence localizedDataTitle = API.get(Localization.class).getTranslatedKey(locationDataTitle);

        int globalLevelTransformed = GameData.get().getLocalLevelFromGlobalLevel(globalLevel);
        // The shown level is one higher than the value GameData returns; for example, a returned
        // local level of 3 appears in the text as 4.
        globalLevelTransformed += 1;
        return API.get(Localization.class)
                .format(I18NKeys.UNLOCKS_ON_TRADE_LVL.getKey(), localizedDataTitle, globalLevelTransformed).toString();
    }
}
