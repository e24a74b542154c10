/*
 * Builds a shop page that sorts offer widgets and section widgets into one container per shop tab,
 * places the unlocked tab containers side by side in a horizontally paging scroll pane, and shows
 * a tab strip beneath it. constructContent creates every widget and table cell once. Later changes
 * only swap cell actors in and out, so each item keeps its position in the layout. Offer state
 * events mark offers for reevaluation, which runs at once if the page is open and otherwise waits
 * until show(). Tab selection and scroll requests are posted or queued, so they run after the
 * current frame's layout and drawing.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Queue;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.OfferStateChangedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.ABottomPanel;
import com.dralevia.zombieoutpost.ui.shop.AShopSectionWidget;
import com.dralevia.zombieoutpost.ui.shop.ShopSectionWidget;
import com.dralevia.zombieoutpost.ui.widgets.ShopTabContent;
import com.dralevia.zombieoutpost.ui.widgets.ShopTabsContainer;

public class BaseShopPage extends AShopPage implements EventListener {

    /**
     * Padding and bottom spacing for visible non-section offer cells. Hidden offers reset all
     * three to zero so their empty cell takes no space.
     */
    public static final int OFFERS_SPACE = 57;
    public static final int OFFER_LEFT_OFFSET = 50;
    public static final int OFFER_RIGHT_OFFSET = 50;

    /**
     * Keyed by offer name. Includes DEFAULT-tab offers, which get no cell, so sections and
     * getItemById can still find them.
     */
    private ObjectMap<String, AShopWidget> itemMap;
    private ObjectMap<String, Cell<AShopWidget>> itemCellMap;
    /**
     * sectionDataMap is filled even when a section's widget could not be built. sectionMap and
     * sectionCellMap only hold sections whose widget was created.
     */
    private ObjectMap<String, ShopOffersData.SectionData> sectionDataMap;
    private ObjectMap<String, AShopSectionWidget> sectionMap;
    private ObjectMap<String, Cell<AShopSectionWidget>> sectionCellMap;
    /**
     * Holds one entry per ShopTab except DEFAULT.
     */
    private ObjectMap<ShopManager.ShopTab, ShopTabContent> tabContentMap;

    private ShopTabsContainer tabsContainer;
    /**
     * Offer ids collected while the page is closed. Being a set, repeated events for one offer are
     * evaluated only once.
     */
    private final ObjectSet<String> tmpOffersToReevaluate = new ObjectSet<>();

    /**
     * scrollTo tasks wait here until the end of the next drawChildren call.
     */
    private final Queue<Timer.Task> scrollQueue = new Queue<>(1);


    /**
     * Starts true because the scroll pane content and shownTabs stay empty until the first
     * reevaluate, which the first show() triggers.
     */
    private boolean shouldReevaluateOnOpen = true;

    /**
     * Every tab in tabContentMap, locked ones included, sorted. The scroll pane holds only the
     * unlocked ones, so pane page = index here minus the locked tabs before it.
     */
    private final Array<ShopManager.ShopTab> shownTabs = new Array<>();

    /**
     * Width of one tab page; horizontal scroll offsets are multiples of it.
     */
    private final int scrollPaneWidth = 1440;

    private Table horizontalScrollPaneContent;
    private CustomScrollPane horizontalScrollPane;

    /**
     * Set when a pan stop moves to another tab and cleared by a posted runnable, so a fling in the
     * same frame does not move a second tab.
     */
    private boolean changedTabsThisFrame;


    public BaseShopPage() {
        super();
        // Registering here lets onOfferStateChanged receive OfferStateChangedEvent.
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }


    public ObjectMap<String, AShopWidget> getItemMap() {
        return itemMap;
    }

    public CustomScrollPane getHorizontalScrollPane() {
        return horizontalScrollPane;
    }

    public ObjectMap<String, AShopSectionWidget> getSectionMap() {
        return sectionMap;
    }

    public Array<ShopManager.ShopTab> getShownTabs() {
        return shownTabs;
    }

    @Override
    protected void constructContent(Table content) {
        // The maps must exist before initOffers and initSections fill them. initTabContents must
        // run before both, because they look up each tab's container.
        itemMap = new ObjectMap<>();
        itemCellMap = new ObjectMap<>();

        sectionDataMap = new ObjectMap<>();
        sectionMap = new ObjectMap<>();
        sectionCellMap = new ObjectMap<>();

        horizontalScrollPaneContent = new Table();
        // Each page gets the fixed width, so the pages line up with the offsets computed in
        // selectTab.
        horizontalScrollPaneContent.defaults().width(scrollPaneWidth).growY();
        horizontalScrollPane = WidgetLibrary.HORIZONTAL_FLING_SCROLLPANE(horizontalScrollPaneContent);

        // Positive X velocity steps to the previous tab, otherwise to the next, skipping locked
        // tabs. Example: shownTabs [A, B(locked), C] with C selected: the target starts at 1, B is
        // locked, so it moves to 0 and A is chosen. getProperTab clamps, so the lock check at -1
        // or size looks at the edge tab. If every tab in that direction is locked, the index runs
        // past the end and is reset to the current tab.
        horizontalScrollPane.setFastFling((velocityX, velocityY) -> {
            if (changedTabsThisFrame) return;
            int currentSelectedTabIndex = shownTabs.indexOf(tabsContainer.getCurrentSelectedTab(), true);
            int targetTabIndex;
            if (velocityX > 0) {
                targetTabIndex = currentSelectedTabIndex - 1;
                while (getProperTab(targetTabIndex).isLocked() && targetTabIndex >= 0) {
                    targetTabIndex--;
                }
            } else {
                targetTabIndex = currentSelectedTabIndex + 1;
                while (getProperTab(targetTabIndex).isLocked() && targetTabIndex < shownTabs.size) {
                    targetTabIndex++;
                }
            }
            if (targetTabIndex == shownTabs.size || targetTabIndex < 0) targetTabIndex = currentSelectedTabIndex;

            ShopManager.ShopTab targetTab = getProperTab(targetTabIndex);
            if (targetTab == null) return;
            selectTab(targetTab);
        });


        // When panning ends, snaps to whichever tab page is centred.
        horizontalScrollPane.setOnPanStop(this::updateTab);


        initTabContents();

        initOffers();
        initSections();

        tabsContainer = new ShopTabsContainer();

        content.add(horizontalScrollPane).growY().width(scrollPaneWidth).expandX().center();
        content.row();
        content.add(tabsContainer).height(184).growX().spaceTop(30);
    }


    private void initTabContents() {
        tabContentMap = new ObjectMap<>();

        for (ShopManager.ShopTab shopTab : ShopManager.ShopTab.values()) {
            // DEFAULT has no page, so offers and sections assigned to it are never laid out.
            if (shopTab.equals(ShopManager.ShopTab.DEFAULT)) continue;
            ShopTabContent content = new ShopTabContent();
            tabContentMap.put(shopTab, content);
        }
    }

    private void initOffers() {
        Array<ShopOffersData.OfferItemData> offers = GameData.get().getShopOffersData().getOffers();
        PlayerData player = API.get(SaveData.class).get();

        for (ShopOffersData.OfferItemData offer : offers) {
            // Offers tagged "asm" get no widget and no map entries, so they can never be looked up
            // or reevaluated.
            if (offer.getTags().contains("asm")) {
                continue;
            }

            AShopWidget item = offer.createWidget();

            if (item == null) {
                continue;
            }

            // The first-show time is recorded only when absent, so an existing value in the player
            // data is kept.
            if (!player.offersShowTimes.containsKey(offer.getName())) {
                player.offersShowTimes.put(offer.getName(), API.get(PlatformUtils.class).Misc().currentTimeMillis());
            }

            itemMap.put(offer.getName(), item);

            ShopManager.ShopTab tab = (ShopManager.ShopTab) offer.getShopTab();

            if (tab.equals(ShopManager.ShopTab.DEFAULT)) continue;

            Table widgetsContainer = tabContentMap.get(tab).getWidgetsContainer();

            // An empty cell is reserved for every placed offer, in data order;
            // updateNonSectionOfferCell then decides whether the widget occupies it.
            Cell<AShopWidget> offerCell = widgetsContainer.add().growX();
            widgetsContainer.row();
            itemCellMap.put(offer.getName(), offerCell);

            updateNonSectionOfferCell(offer);
        }
    }

    private void updateNonSectionOfferCell(ShopOffersData.OfferItemData offer) {
        // DEFAULT offers have no cell, and widgets inside a section are placed by that section, so
        // neither is touched here.
        if (offer.getShopTab().equals(ShopManager.ShopTab.DEFAULT)) return;

        PlayerData player = API.get(SaveData.class).get();

        boolean offerActive = player.isOfferActive(offer);
        AShopWidget widget = itemMap.get(offer.getName());
        Cell<AShopWidget> cell = itemCellMap.get(offer.getName());
        if (widget.isInSection()) return;

        if (offerActive) {
            cell.setActor(widget);
            cell.padLeft(OFFER_LEFT_OFFSET).padRight(OFFER_RIGHT_OFFSET);
            cell.spaceBottom(OFFERS_SPACE);
        } else {
            cell.setActor(null);
            cell.padLeft(0).padRight(0);
            cell.spaceBottom(0);
        }
    }

    private void initSections() {
        for (ShopOffersData.SectionData sectionData : GameData.get().getShopOffersData().getSections()) {
            // Sections are filtered by an "asm" name prefix, unlike offers, which are filtered by
            // tag.
            if (sectionData.getName().startsWith("asm")) continue;

            AShopSectionWidget section;
            String widgetClass = sectionData.getWidgetClass();
            if (widgetClass == null) {
                section = new ShopSectionWidget(sectionData);
            } else {
                section = null;
                try {
                    // The widget class is resolved by name within the engine's shop widget
                    // package. Outside debug mode a failure is swallowed; if it happens during
                    // creation, section stays null and no cell is added.
                    section = (AShopSectionWidget) ClassReflection.newInstance(ClassReflection.forName(EngineGlobal.getShopWidgetPackagePath() + "." + widgetClass));
                    section.build(sectionData);
                } catch (Exception e) {
                    if (EngineGlobal.isDebugMode())
                        throw new GdxRuntimeException("failed to create shopWidget: " + widgetClass);
                }
            }

            if (section != null) {
                ShopManager.ShopTab tab = (ShopManager.ShopTab) sectionData.getShopTab();
                // This continue also skips recording the section data and the initial hide below.
                if (tab == ShopManager.ShopTab.DEFAULT) continue;

                // Hands the section the offer widget map so it can attach its items from there.
                section.registerItems(itemMap);

                Table widgetsContainer = tabContentMap.get(tab).getWidgetsContainer();
                Cell<AShopSectionWidget> sectionCell = widgetsContainer.add(section).growX().padTop(0).padBottom(60);
                widgetsContainer.row();
                sectionMap.put(sectionData.getName(), section);
                sectionCellMap.put(sectionData.getName(), sectionCell);
            }

            sectionDataMap.put(sectionData.getName(), sectionData);

            // Inactive sections start collapsed through the same path reevaluation uses.
            if (!sectionData.isSectionActive()) {
                hideSection(sectionData.getName());
            }


        }
    }

    @Override
    public AShopWidget getItemById(String id) {
        // An exact key match is tried first, then a case-insensitive linear scan. An unknown id is
        // logged and yields null, and scrollTo(null) then does nothing.
        if (itemMap.containsKey(id)) {
            return itemMap.get(id);
        }

        for (ObjectMap.Entry<String, AShopWidget> entry : itemMap) {
            if (entry.key.equalsIgnoreCase(id)) {
                return entry.value;
            }
        }

        System.err.println("BaseShopPage: getItemById: item not found: " + id);

        return null;
    }

    private void reevaluate() {
        // Offer cells are updated before the tabs rebuild, so each tab's empty or regular view
        // reflects the new offer state.
        reevaluateOffers();
        reevaluateTabs();
    }

    public void reevaluateTabs() {
        // Rebuilds the pane and tab list from scratch on each call.
        horizontalScrollPaneContent.clearChildren();
        shownTabs.clear();
        for (ObjectMap.Entry<ShopManager.ShopTab, ShopTabContent> entry : tabContentMap) {
            ShopManager.ShopTab tab = entry.key;
            if (tab.isUnlocked()) updateTabState(tab);
            shownTabs.add(tab);
        }
        // ShopTab is an enum, so sorting gives declaration order regardless of the map's iteration
        // order.
        shownTabs.sort();
        for (ShopManager.ShopTab tab : shownTabs) {
            ShopTabContent content = tabContentMap.get(tab);
            // Locked tabs stay in shownTabs for the tab strip but get no page in the scroll pane.
            if (tab.isLocked()) continue;
            horizontalScrollPaneContent.add(content);
        }
        tabsContainer.showTabs(shownTabs);
    }

    private void updateTabState(ShopManager.ShopTab tab) {
        ShopTabContent tabContent = tabContentMap.get(tab);
        if (tabContent.isEmpty()) tabContent.setEmptyView();
        else tabContent.setRegularView();
    }

    /**
     * Unlike reevaluateTabs, this also updates views of locked tabs.
     */
    public void updateShownTabsState() {
        for (ShopManager.ShopTab tab : shownTabs) {
            updateTabState(tab);
        }
    }


    private void reevaluateOffers() {
        for (String offerId : tmpOffersToReevaluate) {
            reevaluateOffer(offerId);
        }
        tmpOffersToReevaluate.clear();
    }

    /**
     * Throws if no widget exists, which covers "asm" offers and offers whose createWidget returned
     * null. A sectioned offer shows or hides its entire section based on the section's own active
     * state.
     */
    private void reevaluateOffer(String offerId) {
        ShopOffersData.OfferItemData offer = API.get(ShopManager.class).getOfferMap().get(offerId);
        AShopWidget widget = itemMap.get(offerId);
        if (widget == null) throw new GdxRuntimeException("item not found: " + offerId);
        if (widget.isInSection()) {
            String sectionName = widget.getSectionName();

            if (sectionDataMap.get(sectionName).isSectionActive()) {
                showSection(sectionName);
            } else {
                hideSection(sectionName);
            }
        } else {
            updateNonSectionOfferCell(offer);
        }
    }

    /**
     * When closed, this only sets the flag. The deferred reevaluate handles queued ids and
     * rebuilds the tabs.
     */
    public void shouldReevaluate() {
        if (PageManager.isOpen(this.getClass())) {
            reevaluate();
        } else {
            shouldReevaluateOnOpen = true;
        }
    }

    public void tryReevaluatingOffer(String offerId) {
        if (PageManager.isOpen(this.getClass())) {
            reevaluateOffer(offerId);
        } else {
            tmpOffersToReevaluate.add(offerId);
            shouldReevaluateOnOpen = true;
        }
    }

    public void showSection(String sectionName) {
        AShopSectionWidget shopSectionWidget = sectionMap.get(sectionName);
        // Repopulates before reattaching. maxHeight(Value.maxHeight) removes the zero cap that
        // hideSection sets.
        shopSectionWidget.repopulate();
        Cell<AShopSectionWidget> cell = sectionCellMap.get(sectionName);
        cell.setActor(shopSectionWidget);
        cell.growX().padTop(0).padBottom(60);
        cell.maxHeight(Value.maxHeight);
    }

    public void hideSection(String sectionName) {
        // Clearing the actor and capping the height collapses the cell while keeping its slot for
        // a later showSection.
        Cell<AShopSectionWidget> sectionCell = sectionCellMap.get(sectionName);
        sectionCell.setActor(null);
        sectionCell.maxHeight(0);
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        super.drawChildren(batch, parentAlpha);

        // Runs each queued task once, after the children have been drawn.
        while (!scrollQueue.isEmpty()) {
            scrollQueue.removeFirst().run();
        }
    }

    @Override
    public void show() {
        super.show();
        // The flag is cleared before reevaluate, so a reevaluation requested during it is not lost
        // to the reset.
        DialogManager.closeAll();
        if (shouldReevaluateOnOpen) {
            shouldReevaluateOnOpen = false;
            reevaluate();
        }
    }

    public void scrollTo(AShopWidget widget) {
        if (widget == null) return;
        // The task first posts the tab selection, then posts the centring. Posted runnables run in
        // order, so the horizontal scroll is set before the widget is centred vertically and
        // bounced.
        scrollQueue.addLast(new Timer.Task() {
            @Override
            public void run() {
                ShopManager.ShopTab tab = getTab(widget);
                selectTab(tab);

                Gdx.app.postRunnable(() -> {
                    tabContentMap.get(tab).getScrollPane().centerActorY(widget);

                    MiscUtils.boinkActor(widget, .35f, .35f, .25f, false);
                });

            }
        });
    }

    private ShopManager.ShopTab getTab(AShopWidget shopWidget) {
        // Offers carry their tab directly. Other items are found by identity in a section's item
        // list. Returns null when neither applies.
        ShopOffersData.ShopItemData itemData = shopWidget.getItemData();
        if (itemData instanceof ShopOffersData.OfferItemData) {
            return (ShopManager.ShopTab) ((ShopOffersData.OfferItemData) itemData).getShopTab();
        }

        for (AShopSectionWidget section : sectionMap.values()) {
            if (section.getSectionData().getItems().contains(itemData, true)) {
                return (ShopManager.ShopTab) section.getSectionData().getShopTab();
            }
        }
        return null;

    }

    @Override
    public void scrollTo(String id) {
        scrollTo(getItemById(id));
    }

    public void selectTab(ShopManager.ShopTab tab) {
        selectTab(tab, true);
    }

    public void selectTab(ShopManager.ShopTab tab, boolean animated) {
        Gdx.app.postRunnable(() -> {
            int i = shownTabs.indexOf(tab, true);

            // Example: with shownTabs [A, B(locked), C], selecting C gives (2 - 1) * 1440 = 1440,
            // which is the second page of the pane [A, C].
            horizontalScrollPane.setScrollX((i - getPrecedingLockedTabsCount(tab)) * scrollPaneWidth);

            tabsContainer.selectTab(tab, false);

            // Animated selection also returns the tab's vertical scroll to the top and plays its
            // entry animation.
            if (animated) {
                tabContentMap.get(tab).getScrollPane().setScrollY(0);
                tabContentMap.get(tab).animate();
            }
        });
    }

    /**
     * Counts the locked tabs before the given one in shownTabs, to convert its index into a pane
     * page index.
     */
    private int getPrecedingLockedTabsCount(ShopManager.ShopTab tab) {
        int count = 0;
        int tabIndex = shownTabs.indexOf(tab, true);
        for (int i = 0; i < tabIndex; i++) {
            if (getProperTab(i).isLocked()) count++;
        }
        return count;
    }

    private void updateTab() {
        ShopManager.ShopTab preferredTab = getPreferredTab();
        // Marks a tab change for this frame, so the fast-fling handler ignores a fling arriving
        // with the same gesture. The selection is re-applied either way so the pane snaps exactly
        // to the page.
        if (!preferredTab.equals(tabsContainer.getCurrentSelectedTab())) {
            triggerChangedTabsThisFrame();
        }
        selectTab(preferredTab, false);
    }

    private ShopManager.ShopTab getPreferredTab() {
        // Returns the tab whose content is the actor centred horizontally in the pane, or null if
        // none matches.
        Actor actor = horizontalScrollPane.getCenteredActorByX();
        for (ShopManager.ShopTab tab : shownTabs) {
            if (tabContentMap.get(tab).equals(actor)) {
                return tab;
            }
        }
        return null;
    }

    private ShopManager.ShopTab getProperTab(int index) {
        // Out-of-range indices map to the nearest end: -1 gives tab 0 and size gives the last tab.
        index = MathUtils.clamp(index, 0, shownTabs.size - 1);
        return shownTabs.get(index);
    }

    private void triggerChangedTabsThisFrame() {
        changedTabsThisFrame = true;
        // The posted reset runs on the next frame, so the flag lasts just one frame.
        Gdx.app.postRunnable(() -> changedTabsThisFrame = false);
    }

    @EventHandler
    public void onOfferStateChanged(OfferStateChangedEvent event) {
        tryReevaluatingOffer(event.getOfferId());
    }

    @Override
    public void scrollToRelevant() {
        // The first shown tab, in sorted order, with pending notifications is selected through the
        // page, which also moves the pane. Otherwise the first unlocked tab is selected only in
        // the tab strip.
        OrderedMap<ShopManager.ShopTab, Class<? extends ANotificationProvider>> tabNotificationProviderOrderedMap = tabsContainer.getTabNotificationProviderOrderedMap();
        for (ShopManager.ShopTab tab : shownTabs) {

            Class<? extends ANotificationProvider> provider = tabNotificationProviderOrderedMap.get(tab);
            if (NotificationsManager.getNotification(provider).getNotificationCount() > 0) {
                selectTab(tab);
                return;
            }
        }
        for (ShopManager.ShopTab tab : shownTabs) {
            if (tab.isUnlocked()) {
                tabsContainer.selectTab(tab, true);
                break;
            }
        }

    }

    @Override
    public ABottomPanel getBottomPanel() {
        // Uses the base layout's bottom panel when that layout is active, otherwise the inherited
        // one.
        if (GameUI.get().isBaseLayout()) {
            return GameUI.get().getBaseUILayout().getBottomPanel();
        }
        return super.getBottomPanel();
    }

    @Override
    protected void initCurrencyArray() {
        // The top panel shows Currency.HC and Currency.RW on this page.
        topPanelCurrencyArray.add(Currency.HC, Currency.RW);
    }

    // region static helpers
    public static void showAndNavigateToTab(ShopManager.ShopTab shopTab) {
        // The page is shown only if it is closed. selectTab posts its work, so the scroll runs
        // after showing.
        if (!PageManager.isOpen(BaseShopPage.class)) {
            PageManager.show(BaseShopPage.class);
        }
        BaseShopPage shopPage = PageManager.get(BaseShopPage.class);
        shopPage.selectTab(shopTab);
    }
    // endregion static helpers

}
