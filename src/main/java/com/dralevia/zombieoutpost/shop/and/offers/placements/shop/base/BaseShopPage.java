/*
 * Builds and runs a horizontally paged shop: each non-DEFAULT ShopTab gets its own ShopTabContent
 * page inside one fling scroll pane, and a tab bar below mirrors the selected page. Sections
 * created from BaseShopSections and offers added through addOffer are stored as TabEntry records
 * per tab. rebuildTabContent re-lays one tab's table from those records whenever a section is
 * shown, hidden, borrowed or restored, or an offer is placed or removed. Tab changes are posted
 * with Gdx.app.postRunnable, and scroll-to-item requests are queued and drained after each draw,
 * so both run on the render thread after the current frame's layout.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Queue;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager.ShopTab;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.AShopSectionWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.ShopSectionData;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.ShopSectionWidget;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.ABottomPanel;
import com.dralevia.zombieoutpost.ui.pages.AShopPage;
import com.dralevia.zombieoutpost.ui.pages.BaseShopSections;
import com.dralevia.zombieoutpost.ui.widgets.BaseShopTabsContainer;
import com.dralevia.zombieoutpost.ui.widgets.ShopTabContent;

public class BaseShopPage extends AShopPage {

	/**
	 * Horizontal padding for offers placed directly in a tab rather than inside a section.
	 */
	public static final int OFFER_LEFT_OFFSET = 40;
	public static final int OFFER_RIGHT_OFFSET = 40;
	/**
	 * Bottom padding below each directly placed offer; sections use a fixed 60 instead.
	 */
	public static final int OFFERS_SPACE = 57;

	private CustomScrollPane horizontalScrollPane;
	private Table horizontalScrollPaneContent;

	private BaseShopTabsContainer tabsContainer;

	/**
	 * Holds tasks queued by scrollTo. drawChildren calls run() on them directly, so Timer
	 * scheduling is not used.
	 */
	private final Queue<Timer.Task> scrollQueue = new Queue<>(1);

	/**
	 * Every non-DEFAULT tab, locked ones included, in sorted order. Locked tabs have no page in
	 * the scroll content, so indexes here differ from page indexes; see
	 * getPrecedingLockedTabsCount.
	 */
	private final Array<ShopTab> shownTabs = new Array<>();
	private ObjectMap<ShopTab, ShopTabContent> tabContentMap;
	private ObjectMap<ShopTab, Array<TabEntry>> tabEntryMap;
	/**
	 * Offer id or item id to widget, filled by sections' registerItems and by registerOfferEntry;
	 * findItemById and scrollTo read it.
	 */
	private ObjectMap<String, ANewShopWidget<?>> itemMap;
	private ObjectMap<String, ShopTab> itemTabMap;
	private ObjectMap<String, OfferEntry> offerEntryMap;
	private ObjectMap<Actor, OfferEntry> offerEntryByActor;
	private ObjectMap<String, ShopSectionData> sectionDataMap;
	private ObjectMap<String, AShopSectionWidget> sectionMap;
	/**
	 * Names of sections left out of their tab's layout by hideSection or updateSectionVisibility.
	 */
	private ObjectSet<String> hiddenSections;
	/**
	 * Names of sections detached for a popup. rebuildTabContent skips them until
	 * restoreBorrowedSection runs.
	 */
	private ObjectSet<String> borrowedSections;
	/**
	 * Shared counter for section and offer entries, used as the last sort tie-breaker so
	 * equal-ranked entries keep insertion order.
	 */
	private int nextEntrySequence;

	/**
	 * Width of one tab page. Scroll offsets are whole multiples of it.
	 */
	private final int scrollPaneWidth = 1440;

	public ObjectMap<String, ANewShopWidget<?>> getItemMap () {
		return itemMap;
	}
	public CustomScrollPane getHorizontalScrollPane () {
		return horizontalScrollPane;
	}

	public ObjectMap<String, AShopSectionWidget> getSectionMap () {
		return sectionMap;
	}

	public ObjectMap<ShopManager.ShopTab, ShopTabContent> getTabContentMap () {
		return tabContentMap;
	}

	public Array<ShopTab> getShownTabs () {
		return shownTabs;
	}

	public BaseShopPage () {
	}

	@Override
	protected void constructContent (Table mainTable) {
		// All maps are created here rather than in field initializers, so addOffer and removeOffer
		// check for null to ignore calls made before construction.
		itemMap = new ObjectMap<>();
		itemTabMap = new ObjectMap<>();
		offerEntryMap = new ObjectMap<>();
		offerEntryByActor = new ObjectMap<>();
		sectionDataMap = new ObjectMap<>();
		sectionMap = new ObjectMap<>();
		tabEntryMap = new ObjectMap<>();
		hiddenSections = new ObjectSet<>();
		borrowedSections = new ObjectSet<>();
		nextEntrySequence = 0;

		horizontalScrollPaneContent = new Table();
		horizontalScrollPaneContent.defaults().width(scrollPaneWidth).growY();

		horizontalScrollPane = WidgetLibrary.HORIZONTAL_FLING_SCROLLPANE(horizontalScrollPaneContent);

		// Fast fling jumps one unlocked tab in the fling direction: positive x goes back. Example:
		// shownTabs [A, B locked, C], current A at 0; a fling with negative x starts at 1, skips
		// locked B and lands on C at 2.
		horizontalScrollPane.setFastFling((x, y) -> {
			// Skips flings in a frame where updateTab already switched tabs on pan stop, so one
			// gesture does not move two tabs.
			if (changedTabsThisFrame) return;

			ShopTab currentSelectedTab = tabsContainer.getCurrentSelectedTab();
			int index = shownTabs.indexOf(currentSelectedTab, true);
			final int newTabIndex;
			if (x > 0) {
				newTabIndex = loopFindUnlockedTabIndex(index - 1, -1);
			} else {
				newTabIndex = loopFindUnlockedTabIndex(index + 1, 1);
			}

			// An index of -1 or size means no unlocked tab lies that way, so the current index is
			// kept. getProperTab clamps any remaining out-of-range index.
			ShopTab tab = getProperTab(newTabIndex == shownTabs.size || newTabIndex < 0 ? index : newTabIndex);
			if (tab == null) return;

			selectTab(tab);
		});

		// When panning stops, the page nearest the centre becomes the selected tab.
		horizontalScrollPane.setOnPanStop(this::updateTab);

		initTabContents();

		// initOffers runs before initSections, so section entries take the lowest sequence numbers
		// and win ties against later offers.
		initOffers();

		initSections();

		tabsContainer = new BaseShopTabsContainer();

		mainTable.add(horizontalScrollPane).growY().width(scrollPaneWidth).expandX().center();
		mainTable.row();
		mainTable.add(tabsContainer).height(184).growX().spaceTop(30);
	}

	/**
	 * Creates a page and an empty entry list for each tab except DEFAULT. registerSectionEntry and
	 * placeOfferEntry drop entries for tabs that have no list.
	 */
	private void initTabContents () {
		tabContentMap = new ObjectMap<>();
		for (ShopTab tab : ShopTab.values()) {
			if (tab.equals(ShopTab.DEFAULT)) continue;
			ShopTabContent shopTabContent = new ShopTabContent();
			tabContentMap.put(tab, shopTabContent);
			tabEntryMap.put(tab, new Array<>());
		}
	}

	/**
	 * For each section definition, builds the widget from the data's factory or falls back to
	 * ShopSectionWidget. It then registers the widget's items and adds a SectionEntry to its tab.
	 * DEFAULT-tab sections hit continue, so they are stored in neither sectionMap nor
	 * sectionDataMap.
	 */
	private void initSections () {
		Array<BaseShopSections.Definition> definitions = BaseShopSections.getDefinitions();
		for (BaseShopSections.Definition definition : definitions) {
			ShopSectionData sectionData = BaseShopSections.createSectionData(definition);
			Supplier<? extends AShopSectionWidget> widgetFactory = sectionData.getWidgetFactory();
			AShopSectionWidget sectionWidget;
			if (widgetFactory == null) {
				sectionWidget = new ShopSectionWidget(sectionData);
			} else {
				sectionWidget = widgetFactory.get();
				sectionWidget.initialize(sectionData);
			}

			if (sectionWidget != null) {
				if (sectionData.getShopTab() == ShopTab.DEFAULT) {
					continue;
				} else {
					sectionWidget.registerItems(itemMap);
					sectionMap.put(sectionData.getName(), sectionWidget);
					registerSectionEntry(sectionData, sectionWidget);
				}
			}

			sectionDataMap.put(sectionData.getName(), sectionData);
		}
	}

	private void registerSectionEntry (ShopSectionData data, AShopSectionWidget sectionWidget) {
		if (data == null || sectionWidget == null) return;
		ShopTab tab = data.getShopTab();
		Array<TabEntry> entries = tabEntryMap.get(tab);
		if (entries == null) return;
		// Section entries take the definition's order weight and a fixed order of
		// Integer.MAX_VALUE, so among equal weights they sort after offers with a smaller order.
		entries.add(new SectionEntry(data.getName(), sectionWidget, tab, data.getOrderWeight(), nextEntrySequence++));
	}

	@Override
	public Actor getItemById (String itemId) {
		Actor item = findItemById(itemId);
		if (item != null) return item;

		System.err.println("BaseShopPage: getItemById: item not found: " + itemId);
		return null;
	}

	/**
	 * Tries three lookups in turn: the exact key, then the key with the "des." prefix added or
	 * removed, then a case-insensitive scan of both forms. Example: "des.Gem" first tries
	 * "des.Gem", then "Gem", then matches a stored "gem". Null or empty ids return null.
	 */
	public ANewShopWidget<?> findItemById (String itemId) {
		if (itemId == null || itemId.isEmpty()) return null;
		if (itemMap.containsKey(itemId)) return itemMap.get(itemId);
		String normalized = itemId;
		String swapped;
		if (normalized.startsWith("des.")) {
			swapped = normalized.substring(4);
		} else {
			swapped = "des." + normalized;
		}

		if (itemMap.containsKey(swapped)) return itemMap.get(swapped);

		for (ObjectMap.Entry<String, ANewShopWidget<?>> entry : itemMap) {
			if (entry.key.equalsIgnoreCase(itemId) || entry.key.equalsIgnoreCase(swapped)) {
				return entry.value;
			}
		}
		return null;
	}

	/**
	 * Detaches a non-empty section from its tab so a popup can show it, then rebuilds that tab
	 * without it. Returns null if the name is unknown, the section is empty, or it is already
	 * borrowed. The caller must call restoreBorrowedSection afterwards, or the section stays out
	 * of the tab.
	 */
	public AShopSectionWidget borrowSectionForPopup (String sectionName) {
		if (sectionName == null || sectionName.isEmpty()) return null;
		if (borrowedSections.contains(sectionName)) return null;
		AShopSectionWidget sectionWidget = sectionMap.get(sectionName);
		if (sectionWidget == null || sectionWidget.isEmpty()) return null;
		borrowedSections.add(sectionName);
		if (sectionWidget.hasParent()) sectionWidget.remove();
		ShopSectionData sectionData = sectionDataMap.get(sectionName);
		if (sectionData != null) {
			rebuildTabContent(sectionData.getShopTab());
		}
		return sectionWidget;
	}

	public void restoreBorrowedSection (String sectionName) {
		if (sectionName == null || sectionName.isEmpty()) return;
		// ObjectSet.remove returns false when the name was not borrowed, so unmatched restores do
		// nothing.
		if (!borrowedSections.remove(sectionName)) return;
		// Re-derives hidden state from emptiness and rebuilds the tab, which re-adds the section's
		// widget to the tab's table.
		updateSectionVisibility(sectionName);
	}

	/**
	 * Rebuilds the page strip from scratch. Every tab is listed in shownTabs for the tab bar, but
	 * only unlocked tabs get their empty or regular view refreshed and a page in the scroll
	 * content.
	 */
	public void reevaluateTabs () {
		horizontalScrollPaneContent.clearChildren();
		shownTabs.clear();
		for (ObjectMap.Entry<ShopTab, ShopTabContent> entry : tabContentMap) {
			ShopTab tab = entry.key;
			if (tab.isUnlocked()) {
				updateTabState(tab);
			}
			shownTabs.add(tab);
		}
		// Array.sort uses ShopTab's natural order, so tabs appear in enum order whatever order the
		// map yields.
		shownTabs.sort();
		for (ShopTab tab : shownTabs) {
			ShopTabContent tabContent = tabContentMap.get(tab);
			if (tab.isLocked()) {
				continue;
			} else {
				horizontalScrollPaneContent.add(tabContent);
			}
		}
		tabsContainer.showTabs(shownTabs);
	}

	private void updateTabState (ShopTab tab) {
		ShopTabContent tabContent = tabContentMap.get(tab);
		if (tabContent.isEmpty()) {
			tabContent.setEmptyView();
		} else {
			tabContent.setRegularView();
		}
	}

	/**
	 * Refreshes only the view state. Unlike reevaluateTabs, it does not re-add pages or re-read
	 * lock state.
	 */
	public void updateShownTabsState () {
		for (ShopTab tab : shownTabs) {
			updateTabState(tab);
		}
	}

	public void showSection (String name) {
		ShopSectionData section = sectionDataMap.get(name);
		if (section == null) {
			return;
		}

		hiddenSections.remove(name);
		rebuildTabContent(section.getShopTab());
	}

	/**
	 * Manual hiding holds only until updateSectionVisibility runs for the same name, because that
	 * method recomputes hidden state from emptiness alone.
	 */
	public void hideSection (String name) {
		ShopSectionData section = sectionDataMap.get(name);
		if (section == null) {
			return;
		}

		hiddenSections.add(name);
		rebuildTabContent(section.getShopTab());
	}

	/**
	 * A section is hidden exactly when its widget is empty. The tab is rebuilt afterwards so the
	 * change shows at once.
	 */
	public void updateSectionVisibility (String name) {
		if (name == null || name.isEmpty()) {
			return;
		}
		AShopSectionWidget sectionWidget = sectionMap.get(name);
		if (sectionWidget == null) {
			return;
		}
		if (sectionWidget.isEmpty()) {
			hiddenSections.add(name);
		} else {
			hiddenSections.remove(name);
		}
		ShopSectionData data = sectionDataMap.get(name);
		if (data != null) {
			rebuildTabContent(data.getShopTab());
		}
	}

	/**
	 * Clears the tab's table and re-adds entries that pass the filters, sorted and padded. Every
	 * exit path that has found a page ends with updateTabState, so the empty or regular view
	 * follows the result.
	 */
	private void rebuildTabContent (ShopTab tab) {
		if (tab == null) {
			return;
		}

		ShopTabContent tabContent = tabContentMap.get(tab);
		if (tabContent == null) {
			return;
		}

		Table contentTable = tabContent.getWidgetsContainer();
		contentTable.clearChildren();

		Array<TabEntry> entries = tabEntryMap.get(tab);
		if (entries == null) {
			updateTabState(tab);
			return;
		}

		Array<TabEntry> visibleEntries = new Array<>();
		for (TabEntry entry : entries) {
			if (entry == null || entry.actor == null) {
				continue;
			}

			// A section shows only if it is not borrowed, not hidden and not empty. A visible
			// section is repopulated before it is added back.
			if (entry instanceof SectionEntry) {
				SectionEntry sectionEntry = (SectionEntry) entry;
				if (borrowedSections.contains(sectionEntry.sectionId)) {
					continue;
				}
				if (hiddenSections.contains(sectionEntry.sectionId)) {
					continue;
				}
				AShopSectionWidget sectionWidget = (AShopSectionWidget) entry.actor;

				if (sectionWidget.isEmpty()) {
					continue;
				} else {
					sectionWidget.repopulate();
					visibleEntries.add(entry);
				}

			} else if (entry.actor.isVisible()) {
				visibleEntries.add(entry);
			}
		}

		// Sort order is higher orderWeight first, then lower order, then earlier sequence.
		// Example: weights 5 and 0 put the weight-5 entry on top. At equal weight, order 2 comes
		// before Integer.MAX_VALUE.
		visibleEntries.sort((a, b) -> {
			if (a.orderWeight != b.orderWeight) {
				return Integer.compare(b.orderWeight, a.orderWeight);
			}
			if (a.order != b.order) {
				return Integer.compare(a.order, b.order);
			}
			return Integer.compare(a.sequence, b.sequence);
		});

		for (TabEntry entry : visibleEntries) {
			if (entry instanceof SectionEntry) {
				contentTable.add(entry.actor).growX().padTop(0).padBottom(60);
			} else {
				Cell<?> cell = contentTable.add(entry.actor).growX();
				cell.padLeft(OFFER_LEFT_OFFSET).padRight(OFFER_RIGHT_OFFSET);
				cell.padBottom(OFFERS_SPACE);
			}
			contentTable.row();
		}

		updateTabState(tab);
	}

	/**
	 * Set when a pan-stop snap changes the tab and cleared by a runnable on the next frame; fast
	 * fling reads it.
	 */
	private boolean changedTabsThisFrame = false;

	@Override
	protected void drawChildren (Batch batch, float parentAlpha) {
		super.drawChildren(batch, parentAlpha);

		// Drains queued scroll tasks after children are drawn, so a widget is centred against
		// layout already computed for this frame.
		while (!scrollQueue.isEmpty()) {
			final Timer.Task task = scrollQueue.removeFirst();
			task.run();
		}
	}

	@Override
	public void show () {
		super.show();
		DialogManager.closeAll();
		// Tabs are re-evaluated on each show so lock changes since the last visit take effect.
		reevaluateTabs();
	}

	public void scrollTo (ANewShopWidget<?> widget) {
		if (widget == null) return;
		// Queued rather than run at once, so a scroll requested right after opening the page still
		// runs after the first draw.
		scrollQueue.addLast(new Timer.Task() {
			@Override
			public void run () {
				ShopTab tab = getTab(widget);
				if (tab == null) {
					return;
				}
				selectTab(tab);
				// Posted again so centring happens after selectTab's own posted runnable has
				// scrolled to the tab's page.
				Gdx.app.postRunnable(() -> {
					tabContentMap.get(tab).getScrollPane().centerActorY(widget);
					MiscUtils.boinkActor(widget, .35f, .35f, .25f, false);
				});
			}
		});
	}

	/**
	 * Prefers the tab of the widget's section. It falls back to the tab recorded when the offer
	 * was registered, and returns null if neither is known.
	 */
	private ShopTab getTab (ANewShopWidget<?> widget) {
		if (widget == null) {
			return null;
		}

		String sectionName = widget.getSectionName();
		if (sectionName != null && !sectionName.isEmpty()) {
			ShopSectionData sectionData = sectionDataMap.get(sectionName);
			if (sectionData != null) {
				return sectionData.getShopTab();
			}
		}

		String offerUid = widget.getOfferId();
		if (offerUid == null || offerUid.isEmpty()) {
			return null;
		}

		return itemTabMap.get(offerUid);
	}

	@Override
	public void scrollTo (String itemId) {
		scrollTo(findItemById(itemId));
	}

	public void shouldReevaluate () {
		reevaluateTabs();
	}

	public void selectTab (ShopTab shopTab) {
		selectTab(shopTab, true);
	}

	/**
	 * Locked tabs have no page, so their count before the target is subtracted. Example: [A, B
	 * locked, C]; selecting C gives 2 - 1 = 1 and scrollX 1440. When selectTabButton is true, the
	 * tab's inner scroll also resets to the top and its animation runs. Pan-stop snaps pass false,
	 * so none of that happens.
	 */
	public void selectTab (ShopTab shopTab, boolean selectTabButton) {
		Gdx.app.postRunnable(() -> {
			int localIndex = shownTabs.indexOf(shopTab, true);
			int index = localIndex - getPrecedingLockedTabsCount(shopTab);
			horizontalScrollPane.setScrollX(index * scrollPaneWidth);
			tabsContainer.selectTab(shopTab, false);
			if (selectTabButton) {
				tabContentMap.get(shopTab).getScrollPane().setScrollY(0);
				tabContentMap.get(shopTab).animate();
			}
		});
	}

	private int getPrecedingLockedTabsCount (ShopTab shopTab) {
		int lockedTabs = 0;
		int indexOf = shownTabs.indexOf(shopTab, true);
		for (int i = 0; i < indexOf; i++) {
			ShopTab tab = getProperTab(i);
			if (tab.isLocked()) ++lockedTabs;
		}
		return lockedTabs;
	}

	private void updateTab () {
		ShopTab centralTab = getPreferredTab();
		if (!centralTab.equals(tabsContainer.getCurrentSelectedTab())) {
			triggerChangedTabsThisFrame();
		}
		selectTab(centralTab, false);
	}

	/**
	 * Matches the page nearest the horizontal centre back to its tab, or returns null if no shown
	 * tab owns it.
	 */
	private ShopTab getPreferredTab () {
		Actor actorX = horizontalScrollPane.getCenteredActorByX();
		for (ShopTab shop : shownTabs) {
			ShopTabContent tabContent = tabContentMap.get(shop);
			if (tabContent.equals(actorX)) return shop;
		}
		return null;
	}

	/**
	 * Clamps into the valid range, so out-of-range indexes resolve to the first or last shown tab.
	 */
	private ShopTab getProperTab (int index) {
		int clampedIndex = MathUtils.clamp(index, 0, shownTabs.size - 1);
		return shownTabs.get(clampedIndex);
	}

	// Steps in the given direction while tabs are locked; the result may fall outside the tab range
	private int loopFindUnlockedTabIndex (int currentIndex, int direction) {
		int index = currentIndex;
		while (index >= 0 && index < shownTabs.size && getProperTab(index).isLocked()) {
			index += direction;
		}
		return index;
	}

	private void triggerChangedTabsThisFrame () {
		changedTabsThisFrame = true;
		Gdx.app.postRunnable(() -> changedTabsThisFrame = false);
	}

	/**
	 * Selects the first shown tab, in shownTabs order, whose notification provider reports a count
	 * above zero. The labelled break then skips the fallback, which otherwise selects the first
	 * unlocked tab through the tab bar.
	 */
	@Override
	public void scrollToRelevant () {
		OrderedMap<ShopTab, Class<? extends ANotificationProvider>> tabNotificationProviderOrderedMap = tabsContainer.getTabNotificationProviderOrderedMap();
		scrollToRelevantTab:
		{
			for (ShopTab tab : shownTabs) {
				Class<? extends ANotificationProvider> aClass = tabNotificationProviderOrderedMap.get(tab);
				ANotificationProvider notificationProvider = NotificationsManager.getNotification(aClass);
				if (notificationProvider.getNotificationCount() > 0) {
					selectTab(tab);
					break scrollToRelevantTab;
				}
			}

			for (ShopTab tab : shownTabs) {
				if (tab.isUnlocked()) {
					tabsContainer.selectTab(tab, true);
					break;
				}
			}
		}
	}

	@Override
	public ABottomPanel getBottomPanel () {
		if (GameUI.get().isBaseLayout()) {
			return GameUI.get().getBaseUILayout().getBottomPanel();
		}
		return super.getBottomPanel();
	}

	@Override
	protected void initCurrencyArray () {
		topPanelCurrencyArray.add(Currency.HC, Currency.RW, CustomCurrency.DIAMOND);
	}

	/**
	 * Opens the page if needed. The selection is posted by selectTab, so it runs after the page is
	 * shown.
	 */
	public static void showAndNavigateToTab(ShopTab tab) {
		if (!PageManager.isOpen(BaseShopPage.class)) {
			PageManager.show(BaseShopPage.class);
		}
		BaseShopPage baseShopPage = PageManager.get(BaseShopPage.class);
		baseShopPage.selectTab(tab);
	}

	public void addOffer (IOfferPresenter presenter, ShopTab tab) {
		addOffer(presenter, tab, null, 0);
	}

	public void addOffer (IOfferPresenter presenter, ShopTab tab, String sectionName) {
		addOffer(presenter, tab, sectionName, 0);
	}

	/**
	 * Ignores null input, calls before construction, and duplicates matched by offer id or by
	 * actor. The caller's order argument is stored as the entry's orderWeight, and its order is
	 * fixed at Integer.MAX_VALUE.
	 */
	public void addOffer (IOfferPresenter presenter, ShopTab tab, String sectionName, int order) {
		if (presenter == null || tab == null) {
			return;
		}

		if (tabContentMap == null || sectionMap == null) {
			return;
		}

		Actor actor = presenter.getActor();
		if (actor == null) {
			return;
		}

		// Offers without a usable id are tracked only by actor, so they cannot be found through
		// findItemById.
		String offerId = resolveOfferId(actor);
		if (offerId != null && offerEntryMap.containsKey(offerId)) {
			return;
		}
		if (offerEntryByActor.containsKey(actor)) {
			return;
		}

		OfferEntry entry = new OfferEntry(offerId, actor, tab, sectionName, Integer.MAX_VALUE, order, nextEntrySequence++);
		offerEntryByActor.put(actor, entry);
		if (offerId != null) {
			offerEntryMap.put(offerId, entry);
		}
		registerOfferEntry(entry);
		placeOfferEntry(entry);
	}

	private void assignSectionName (Actor actor, String sectionName) {
		if (actor instanceof ANewShopWidget) {
			((ANewShopWidget<?>) actor).setSectionName(sectionName);
		}
	}

	public void removeOffer (IOfferPresenter presenter) {
		if (presenter == null) {
			return;
		}

		if (offerEntryByActor == null) {
			return;
		}

		Actor actor = presenter.getActor();
		if (actor == null) {
			return;
		}

		OfferEntry entry = offerEntryByActor.get(actor);
		if (entry == null) {
			return;
		}

		removeOfferEntry(entry);
	}

	private void registerOfferEntry (OfferEntry entry) {
		Actor actor = entry.getActor();
		if (actor instanceof ANewShopWidget) {
			ANewShopWidget<?> widget = (ANewShopWidget<?>) actor;
			if (entry.offerId != null && !entry.offerId.isEmpty()) {
				itemMap.put(entry.offerId, widget);
				itemTabMap.put(entry.offerId, entry.getTab());
			}
		}
	}

	/**
	 * Tries the named section first. If the section accepts the actor, the widget records the
	 * section name and the section's visibility refresh rebuilds the tab. Otherwise the offer
	 * joins the tab's own entry list. If that tab has no list, the offer is registered but never
	 * laid out.
	 */
	private void placeOfferEntry (OfferEntry entry) {
		boolean placedInSection = false;
		if (entry.groupId != null && !entry.groupId.isEmpty()) {
			AShopSectionWidget sectionWidget = sectionMap.get(entry.groupId);
			if (sectionWidget != null) {
				placedInSection = sectionWidget.addOffer(entry.getActor(), entry.getOrder(), entry.getOrderWeight());
				if (placedInSection) {
					assignSectionName(entry.getActor(), entry.groupId);
					updateSectionVisibility(entry.groupId);
					return;
				}
			}
		}

		if (!placedInSection) {
			Array<TabEntry> entries = tabEntryMap.get(entry.getTab());
			if (entries == null) {
				return;
			}
			entries.add(entry);
		}
		rebuildTabContent(entry.getTab());
	}

	/**
	 * Drops all lookups first, then undoes placement the same way it was made. The actor is
	 * detached here only on the tab path; on the section path, removeOffer on the section handles
	 * it.
	 */
	private void removeOfferEntry (OfferEntry entry) {
		offerEntryByActor.remove(entry.getActor());
		if (entry.offerId != null) {
			offerEntryMap.remove(entry.offerId);
			itemMap.remove(entry.offerId);
			itemTabMap.remove(entry.offerId);
		}

		boolean removedFromSection = false;
		if (entry.groupId != null && !entry.groupId.isEmpty()) {
			AShopSectionWidget sectionWidget = sectionMap.get(entry.groupId);
			if (sectionWidget != null) {
				removedFromSection = sectionWidget.removeOffer(entry.getActor());
				if (removedFromSection) {
					updateSectionVisibility(entry.groupId);
				}
			}
		}

		if (!removedFromSection) {
			Array<TabEntry> entries = tabEntryMap.get(entry.getTab());
			if (entries != null) {
				entries.removeValue(entry, true);
			}
			if (entry.getActor() != null) {
				entry.getActor().remove();
			}
			rebuildTabContent(entry.getTab());
		}
	}

	/**
	 * Uses the actor's name as the offer id, but only for ANewShopWidget actors with a non-empty
	 * name.
	 */
	private String resolveOfferId (Actor actor) {
		if (actor instanceof ANewShopWidget) {
			String name = actor.getName();
			if (name != null && !name.isEmpty()) {
				return name;
			}
		}
		return null;
	}

	private void initOffers () {
	}

	/**
	 * One laid-out item of a tab: a section or a directly placed offer, with the three sort keys
	 * rebuildTabContent uses.
	 */
	private static class TabEntry {
		private final Actor actor;
		private final ShopTab tab;
		private final int order;
		private final int orderWeight;
		private final int sequence;

		public Actor getActor () {
			return actor;
		}

		public ShopTab getTab () {
			return tab;
		}

		public int getOrder () {
			return order;
		}

		public int getOrderWeight () {
			return orderWeight;
		}

		public int getSequence () {
			return sequence;
		}

		private TabEntry (Actor actor, ShopTab tab, int order, int orderWeight, int sequence) {
			this.actor = actor;
			this.tab = tab;
			this.order = order;
			this.orderWeight = orderWeight;
			this.sequence = sequence;
		}
	}

	private static final class SectionEntry extends TabEntry {
		private final String sectionId;

		private SectionEntry (String sectionId, AShopSectionWidget sectionWidget, ShopTab tab, int orderWeight, int sequence) {
			super(sectionWidget, tab, Integer.MAX_VALUE, orderWeight, sequence);
			this.sectionId = sectionId;
		}
	}

	/**
	 * groupId holds the section name the offer asked for. Placement and removal both try that
	 * section before the tab list.
	 */
	private static final class OfferEntry extends TabEntry {
		private final String offerId;
		private final String groupId;

		private OfferEntry (String offerId, Actor actor, ShopTab tab, String groupId, int order, int orderWeight, int sequence) {
			super(actor, tab, order, orderWeight, sequence);
			this.offerId = offerId;
			this.groupId = groupId;
		}
	}

}
