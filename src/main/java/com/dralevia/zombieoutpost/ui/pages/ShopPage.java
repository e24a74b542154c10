/*
 * Builds a full-screen shop page that puts one content panel per shop tab side by side in a
 * horizontally scrolled table, and fills each panel with offer widgets and section widgets made
 * from the game's shop data. Offers and sections are shown or hidden by swapping their cell's
 * actor for null, so a hidden entry keeps its row and its place. Changes that arrive while the
 * page is closed are held in a set and a flag and applied in show(). The current tab is the
 * horizontal scroll position divided by the panel width, which flings, pan stops and scroll
 * requests all snap to.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Queue;
import com.badlogic.gdx.utils.Timer.Task;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ShopData.OfferItemData;
import com.dralevia.engine.data.shop.ShopData.SectionData;
import com.dralevia.engine.data.shop.ShopData.ShopItemData;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager.ShopTab;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.main.AFullScreenPage;
import com.dralevia.zombieoutpost.ui.shop.AShopSectionWidget;
import com.dralevia.zombieoutpost.ui.shop.ShopSectionWidget;
import com.dralevia.zombieoutpost.ui.widgets.ShopTabContent;
import com.dralevia.zombieoutpost.ui.widgets.ShopTabsWidget;

public class ShopPage extends AFullScreenPage implements EventListener, IShopPageImpersonator {

    /**
     * Gap below each active offer that is not in a section; it is reset to 0 when the offer is
     * hidden, so an empty row adds no space.
     */
    private static final int OFFERS_SPACE = 57;
    private static final int OFFER_LEFT_OFFSET = 50;
    private static final int OFFER_RIGHT_OFFSET = 50;
    /**
     * Page class that the static entry points look up or create through GameUI.createOrGetPage; it
     * can be reassigned to any IShopPageImpersonator type.
     */
    public static Class<? extends IShopPageImpersonator> current = ShopPage.class;
    /**
     * Width of one tab panel, and the step used to convert between scrollX and tab index in
     * selectTab and updateTab.
     */
    private final int scrollPaneWidth;
    /**
     * Offer names whose changes came in while the page was closed; the next reevaluate drains it.
     */
    private final ObjectSet<String> tmpOffersToReevaluate = new ObjectSet<>();
    /**
     * scrollTo tasks, held until drawChildren so that they run after a draw pass.
     */
    private final Queue<Task> scrollQueue = new Queue<>(1);
    private final Array<ShopTab> shownTabs = new Array<>();
    /**
     * Starts true so that the first show() builds the list of shown tabs.
     */
    private boolean shouldReevaluateOnOpen = true;
    private ObjectMap<ShopTab, ShopTabContent> tabContentMap;
    private ObjectMap<String, Cell<AShopWidget>> itemCellMap;
    private ObjectMap<String, AShopWidget> itemMap;
    private ObjectMap<String, Cell<AShopSectionWidget>> sectionCellMap;
    private ObjectMap<String, AShopSectionWidget> sectionMap;
    private ObjectMap<String, SectionData> sectionDataMap;
    private Table horizontalScrollPaneContent;
    private CustomScrollPane horizontalScrollPane;
    private ShopTabsWidget tabsWidget;
    /**
     * Set for one frame after a pan ends on a different tab, so that a fast fling reported in the
     * same frame does not move one tab further.
     */
    private boolean changedTabsThisFrame;

    public ShopPage () {
        scrollPaneWidth = 1440;
        API.get(EventModule.class).registerEventListener(this);
    }

    public ObjectMap<String, AShopWidget> getItemMap () {
        return itemMap;
    }

    public CustomScrollPane getHorizontalScrollPane () {
        return horizontalScrollPane;
    }

    public ObjectMap<String, AShopSectionWidget> getSectionMap () {
        return sectionMap;
    }

    public Array<ShopTab> getShownTabs () {
        return shownTabs;
    }

    @Override
    protected void constructContent (Table contentTable) {
        itemMap = new ObjectMap<>();
        itemCellMap = new ObjectMap<>();
        sectionDataMap = new ObjectMap<>();
        sectionMap = new ObjectMap<>();
        sectionCellMap = new ObjectMap<>();

        horizontalScrollPaneContent = new Table();
        // Each panel is exactly one viewport wide, which is what makes scrollX / scrollPaneWidth
        // equal to the tab index.
        horizontalScrollPaneContent.defaults().width(scrollPaneWidth).growY();

        horizontalScrollPane = new CustomScrollPane(horizontalScrollPaneContent);
        horizontalScrollPane.setScrollingDisabled(false, true);
        // With no fling momentum the pane stops where the pan ends, and the pan-stop handler then
        // snaps it to a whole tab.
        horizontalScrollPane.setFlingTime(0);
        horizontalScrollPane.setPanResistanceX(3);
        horizontalScrollPane.setLockAxis(true);
        horizontalScrollPane.setScrollThreshold(20);

        horizontalScrollPane.setFastFling((x, y) -> {
            if (changedTabsThisFrame) return;

            // With shown tabs [A, B, C] and B selected the index is 1; a fling with x > 0 gives 0
            // (A) and one with x < 0 gives 2 (C). Indexes past either end are clamped by
            // getProperTab, so a positive fling on A selects A again.
            int startIndex = shownTabs.indexOf(tabsWidget.getCurrentSelectedTab(), true);
            // a positive fling velocity moves to the previous tab
            startIndex += x > 0 ? -1 : 1;
            ShopTab properTab = getProperTab(startIndex);
            if (properTab == null) return;
            selectTab(properTab);
        });

        // When a drag ends, the pane snaps to the nearest tab.
        horizontalScrollPane.setOnPanStop(this::updateTab);

        // Order matters: initTabContents builds tabContentMap, which both later steps read, and
        // initOffers fills itemMap before initSections hands it to registerItems.
        initTabContents();
        initOffers();
        initSections();

        tabsWidget = new ShopTabsWidget();

        contentTable.add(horizontalScrollPane).growY().width(scrollPaneWidth).expandX().center();
        contentTable.row();
        contentTable.add(tabsWidget).growX().spaceTop(30);

    }

    private void initTabContents () {
        tabContentMap = new ObjectMap<>();
        // One panel per ShopTab except DEFAULT. They are added here in enum order, and
        // reevaluateTabs later rebuilds the row with unlocked tabs only.
        for (ShopTab tab : ShopTab.values()) {
            if (tab.equals(ShopTab.DEFAULT)) continue;
            ShopTabContent tabContent = new ShopTabContent();
            horizontalScrollPaneContent.add(tabContent);
            tabContentMap.put(tab, tabContent);
        }
    }

    private void initOffers () {
        Array<OfferItemData> offers = GameData.get().getShopData().getOffers();
        PlayerData playerData = API.get(SaveData.class).get();
        for (OfferItemData offerData : offers) {
            // Offers tagged "asm" get no widget and are never in itemMap.
            if (offerData.getTags().contains("asm")) continue;
            AShopWidget offerWidget = offerData.createWidget();
            // Records when an offer was first seen; an existing saved time is kept.
            if (!playerData.offersShowTimes.containsKey(offerData.getName())) {
                playerData.offersShowTimes.put(offerData.getName(),
                        API.get(PlatformUtils.class).Misc().currentTimeMillis());
            }
            // Every remaining offer goes into itemMap, including DEFAULT-tab ones, so getItemById
            // can find it; only non-DEFAULT offers get a cell.
            itemMap.put(offerData.getName(), offerWidget);
            ShopTab shopTab = (ShopTab) offerData.getShopTab();
            if (shopTab.equals(ShopTab.DEFAULT)) continue;
            ShopTabContent tabContent = tabContentMap.get(shopTab);
            Table widgetsContainer = tabContent.getWidgetsContainer();
            // An empty cell is reserved here, and updateNonSectionOfferCell puts the widget in or
            // takes it out, so the offer keeps its row order.
            Cell<AShopWidget> cell = widgetsContainer.add().growX();
            widgetsContainer.row();
            itemCellMap.put(offerData.getName(), cell);
            updateNonSectionOfferCell(offerData);
        }
    }

    private void updateNonSectionOfferCell (OfferItemData offerData) {
        // DEFAULT-tab offers have no entry in itemCellMap.
        if (offerData.getShopTab().equals(ShopTab.DEFAULT)) return;
        boolean active = API.get(SaveData.class).get().isOfferActive(offerData);
        AShopWidget widget = itemMap.get(offerData.getName());
        Cell<AShopWidget> cell = itemCellMap.get(offerData.getName());
        // An offer inside a section is shown through its section widget, so its own cell stays
        // empty.
        if (widget.isInSection()) return;
        if (active) {
            cell.setActor(widget);
            cell.padLeft(OFFER_LEFT_OFFSET).padRight(OFFER_RIGHT_OFFSET);
            cell.spaceBottom(OFFERS_SPACE);
        } else {
            // An inactive offer's row keeps its cell but loses its padding and spacing, so it
            // takes no room.
            cell.setActor(null);
            cell.padLeft(0).padRight(0);
            cell.spaceBottom(0);
        }
    }

    private void initSections () {
        Array<SectionData> sections = GameData.get().getShopData().getSections();
        for (SectionData sectionData : sections) {
            // Sections are skipped by an "asm" name prefix, whereas offers are skipped by tag.
            if (sectionData.getName().startsWith("asm")) continue;
            AShopSectionWidget shopSectionWidget = null;
            // With no widget class the default section widget is used. Otherwise the class is
            // loaded by name from the engine's shop widget package through reflection and built
            // from the section data.
            if (sectionData.getWidgetClass() == null) {
                shopSectionWidget = new ShopSectionWidget(sectionData);
            } else {
                String widgetClass = sectionData.getWidgetClass();
                try {
                    shopSectionWidget = (AShopSectionWidget) ClassReflection.newInstance(
                            ClassReflection.forName(EngineGlobal.getShopWidgetPackagePath() + "." + widgetClass));
                    shopSectionWidget.build(sectionData);
                } catch (Exception e) {
                    // In debug mode a failed load throws; otherwise the section is skipped
                    // entirely and is not added to sectionDataMap.
                    if (EngineGlobal.isDebugMode())
                        throw new GdxRuntimeException("failed to create shopWidget: " + widgetClass);
                    continue;
                }
            }
            if (shopSectionWidget != null) {
                ShopTab shopTab = (ShopTab) sectionData.getShopTab();
                // This continue also skips the sectionDataMap entry and the hide step below for
                // DEFAULT-tab sections.
                if (shopTab == ShopTab.DEFAULT) continue;

                // The section gets the full offer widget map before it is placed in its tab.
                shopSectionWidget.registerItems(itemMap);
                ShopTabContent tabContent = tabContentMap.get(shopTab);
                Table widgetsContainer = tabContent.getWidgetsContainer();

                Cell<AShopSectionWidget> cell = widgetsContainer.add(shopSectionWidget).growX().padTop(0).padBottom(60);
                widgetsContainer.row();
                sectionMap.put(sectionData.getName(), shopSectionWidget);
                sectionCellMap.put(sectionData.getName(), cell);
            }
            // Only reached for sections that got a cell, so hideSection below always finds one.
            sectionDataMap.put(sectionData.getName(), sectionData);
            // An inactive section keeps its cell, with no actor and zero max height.
            if (!sectionData.isSectionActive()) {
                hideSection(sectionData.getName());
            }
        }
    }

    public AShopWidget getItemById (String id) {
        // Tries an exact key first, then a case-insensitive scan of every key; if neither matches
        // it logs and returns null.
        if (itemMap.containsKey(id)) {
            return itemMap.get(id);
        }

        for (ObjectMap.Entry<String, AShopWidget> entry : itemMap) {
            if (entry.key.equalsIgnoreCase(id)) {
                return entry.value;
            }
        }
        System.out.println("No shop found for id " + id);
        return null;
    }

    private void reevaluate () {
        // Offers go first, so cell and section contents are current when updateTabState checks
        // each tab for emptiness.
        reevaluateOffers();
        reevaluateTabs();
    }

    public void reevaluateTabs () {
        // The row is cleared and refilled with unlocked tabs in sorted order, so a tab's index in
        // shownTabs matches its panel's position in the scroll content.
        horizontalScrollPaneContent.clearChildren();
        shownTabs.clear();
        for (ObjectMap.Entry<ShopTab, ShopTabContent> entry : tabContentMap) {
            ShopTab tab = entry.key;
            if (tab.isUnlocked()) {
                shownTabs.add(tab);
                updateTabState(tab);
            }
        }
        // ShopTab provides values(), so this is the natural enum order, which is declaration
        // order.
        shownTabs.sort();
        for (ShopTab tab : shownTabs) {
            ShopTabContent shopTabContent = tabContentMap.get(tab);
            horizontalScrollPaneContent.add(shopTabContent);
        }
        tabsWidget.showTabs(shownTabs);
    }

    private void updateTabState (ShopTab tab) {
        ShopTabContent shopTabContent = tabContentMap.get(tab);
        if (shopTabContent.isEmpty()) {
            shopTabContent.setEmptyView();
        } else {
            shopTabContent.setRegularView();
        }
    }

    public void updateShownTabsState () {
        for (ShopTab tab : shownTabs) {
            updateTabState(tab);
        }
    }

    private void reevaluateOffers () {
        // These ids were collected by tryReevaluatingOffer while the page was closed.
        for (String offerId : tmpOffersToReevaluate) {
            reevaluateOffer(offerId);
        }
        tmpOffersToReevaluate.clear();
    }

    private void reevaluateOffer (String offerId) {
        OfferItemData offerData = API.get(ShopManager.class).getOfferMap().get(offerId);
        AShopWidget widget = itemMap.get(offerId);
        // For an offer inside a section, the whole section is shown or hidden according to the
        // section's own active state.
        if (widget.isInSection()) {
            String sectionName = widget.getSectionName();
            SectionData sectionData = sectionDataMap.get(sectionName);
            if (sectionData.isSectionActive()) {
                showSection(sectionName);
            } else {
                hideSection(sectionName);
            }
        } else {
            updateNonSectionOfferCell(offerData);
        }
    }

    public void shouldReevaluate () {
        // When the page is open the change is applied now; otherwise the whole reevaluate is
        // deferred to the next show().
        if (GameUI.isPageOpen(getClass())) {
            reevaluate();
        } else {
            shouldReevaluateOnOpen = true;
        }
    }

    public void tryReevaluatingOffer (String offerId) {
        if (GameUI.isPageOpen(getClass())) {
            reevaluateOffer(offerId);
        } else {
            tmpOffersToReevaluate.add(offerId);
            shouldReevaluateOnOpen = true;
        }
    }

    public void showSection (String sectionName) {
        AShopSectionWidget actor = sectionMap.get(sectionName);
        // The section is repopulated before it is attached again, so it shows current items.
        actor.repopulate();
        Cell<AShopSectionWidget> cell = sectionCellMap.get(sectionName);
        cell.setActor(actor);
        cell.growX().padTop(0).padBottom(60);
        // Value.maxHeight restores the actor's own max height, undoing the zero set by
        // hideSection.
        cell.maxHeight(Value.maxHeight);
    }

    public void hideSection (String sectionName) {
        Cell<AShopSectionWidget> cell = sectionCellMap.get(sectionName);
        cell.setActor(null);
        // A null actor together with zero max height collapses the row while keeping the cell in
        // the table.
        cell.maxHeight(0);
    }

    @Override
    protected void drawChildren (Batch batch, float parentAlpha) {
        super.drawChildren(batch, parentAlpha);
        // Runs every queued scroll task after the children are drawn, in the order they were
        // queued.
        while (!scrollQueue.isEmpty()) {
            scrollQueue.removeFirst().run();
        }
    }

    @Override
    public void show () {
        super.show();
        GameUI.get().hideDialogs();
        if (shouldReevaluateOnOpen) {
            // The flag is cleared before reevaluate runs.
            shouldReevaluateOnOpen = false;
            reevaluate();
        }
    }

    public void scrollTo (AShopWidget widget) {
        scrollQueue.addLast(new Task() {
            @Override
            public void run () {
                // The tab is worked out when the task runs, not when it is queued.
                ShopTab tab = getTab(widget);
                selectTab(tab);
                // Posted after selectTab's own runnable, so centering and the bounce happen once
                // the tab switch has been applied.
                Gdx.app.postRunnable(() -> {
                    tabContentMap.get(tab).getScrollPane().centerActorY(widget);
                    MiscUtils.boinkActor(widget, 0.35f, 0.35f, 0.25f, false);
                });
            }
        });
    }

    private ShopTab getTab (AShopWidget widget) {
        ShopItemData shopItemData = widget.getItemData();
        // An offer carries its tab directly. Any other item is found by identity in each section's
        // item list, and null is returned if no section holds it.
        if (shopItemData instanceof OfferItemData) {
            return (ShopTab) ((OfferItemData)shopItemData).getShopTab();
        }
        for (AShopSectionWidget value : sectionMap.values()) {
            if (value.getSectionData().getItems().contains(shopItemData, true)) {
                return (ShopTab) value.getSectionData().getShopTab();
            }
        }
        return null;
    }

    public static void scrollToStatic (String offerId) {
        // Only creates or fetches the page; unlike scrollToRelevantStatic it does not show it.
        IShopPageImpersonator shopPage = GameUI.createOrGetPage(current);
        shopPage.scrollTo(offerId);
    }

    @Override
    public void scrollTo (String offerId) {
        AShopWidget widget = getItemById(offerId);
        if (widget == null) return;
        scrollTo(widget);
    }

    public void selectTab (ShopTab tab) {
        Gdx.app.postRunnable(() -> {
            // For example, the third shown tab (index 2) gives scrollX = 2 × 1440 = 2880.
            horizontalScrollPane.setScrollX(shownTabs.indexOf(tab, true) * scrollPaneWidth);
            tabsWidget.selectTab(tab, false);
            tabContentMap.get(tab).getScrollPane().setScrollY(0);
        });
    }

    private void updateTab () {
        // For example, scrollX 2100 gives 1.46, which rounds to 1 (the second tab); scrollX 2200
        // gives 1.53, which rounds to 2.
        int scrollIndex = Math.round(horizontalScrollPane.getScrollX() / scrollPaneWidth);
        ShopTab properTab = getProperTab(scrollIndex);
        // The flag is raised only when the snap actually changes the tab.
        if (!properTab.equals(tabsWidget.getCurrentSelectedTab())) triggerChangedTabsThisFrame();
        selectTab(properTab);
    }

    private ShopTab getProperTab (int scrollIndex) {
        int min = 0;
        int max = shownTabs.size - 1;
        scrollIndex = MathUtils.clamp(scrollIndex, min, max);
        return shownTabs.get(scrollIndex);
    }

    private void triggerChangedTabsThisFrame () {
        changedTabsThisFrame = true;
        // Cleared when posted runnables next run, so the flag lasts about one frame.
        Gdx.app.postRunnable(() -> changedTabsThisFrame = false);
    }

    public static void scrollToRelevantStatic () {
        IShopPageImpersonator shopPage = GameUI.createOrGetPage(current);
        // Showing the page may run reevaluate in show() before scrollToRelevant reads shownTabs.
        if (!GameUI.isPageOpen((Class) current)) {
            GameUI.showPage(current);
        }
        shopPage.scrollToRelevant();
    }

    @Override
    public void scrollToRelevant () {
        // Selects the first shown tab, in sorted order, whose notification provider reports a
        // count above zero. If none does, the first tab is selected directly through the tabs
        // widget with true.
        OrderedMap<ShopTab, Class<? extends ANotificationProvider>> orderedMap = tabsWidget.getTabNotificationProviderOrderedMap();
        for (ShopTab shownTab : shownTabs) {
            int notificationCount = NotificationsManager
                    .getNotification(orderedMap.get(shownTab))
                    .getNotificationCount();
            if (notificationCount > 0) {
                selectTab(shownTab);
                return;
            }
        }
        horizontalScrollPane.setScrollY(0);
        tabsWidget.selectTab(shownTabs.get(0), true);
    }

}
