/*
 * Shop tab bar on top of `JuicyTabsContainer`, with one `ShopTabWidget` for every `ShopTab` except
 * `DEFAULT`, kept in `tabsMap` for lookup. `showTabs` rebuilds the visible row from any subset.
 * The constructor links five tabs to notification provider classes through `NotificationsManager`,
 * so their widgets can receive notification badges. Clicking an unlocked tab selects it and also
 * switches `BaseShopPage` to that tab.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.CurrenciesTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.LimitedOffersTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.PackOffersTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.SpecialOffersTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.TradeTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager.ShopTab;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;
import com.dralevia.zombieoutpost.ui.PageManager;

public class BaseShopTabsContainer extends JuicyTabsContainer<BaseShopTabsContainer.ShopTabWidget> {

	private final ObjectMap<ShopTab, ShopTabWidget> tabsMap = new ObjectMap<ShopManager.ShopTab, ShopTabWidget>();

	private final OrderedMap<ShopManager.ShopTab, Class<? extends ANotificationProvider>> tabNotificationProviderOrderedMap;

	public OrderedMap<ShopTab, Class<? extends ANotificationProvider>> getTabNotificationProviderOrderedMap () {
		return tabNotificationProviderOrderedMap;
	}

	public static class ShopTabData extends JuicyTabsContainer.JuicyTabData {
		private ShopTab tab;

		public ShopTab getTab () {
			return tab;
		}

		public void setTab (ShopTab tab) {
			this.tab = tab;
		}

		public ShopTabData (String title, String description, String icon) {
			super(title, description, icon);
		}
	}

	public BaseShopTabsContainer () {
		// Drops any tabs registered before, so the list holds only the shop tabs added below.
		tabWidgets.clear();
		final ShopTab[] values = ShopTab.values();

		for (ShopTab tab : values) {
			if (tab.equals(ShopTab.DEFAULT)) continue;
			ShopTabWidget widget = new ShopTabWidget(tab);
			tabsMap.put(tab, widget);
			addTab(widget);
		}

		tabNotificationProviderOrderedMap = new OrderedMap<>();
		tabNotificationProviderOrderedMap.put(ShopTab.SPECIAL_OFFERS, SpecialOffersTabNotificationProvider.class);
		tabNotificationProviderOrderedMap.put(ShopTab.DIAMOND_OFFERS, PackOffersTabNotificationProvider.class);
		tabNotificationProviderOrderedMap.put(ShopTab.LIMITED_OFFERS, LimitedOffersTabNotificationProvider.class);
		tabNotificationProviderOrderedMap.put(ShopTab.TRADE, TradeTabNotificationProvider.class);
		tabNotificationProviderOrderedMap.put(ShopTab.CURRENCIES, CurrenciesTabNotificationProvider.class);

		// `OrderedMap` iterates in insertion order, so the buttons are registered in the order
		// they are put above.
		for (ObjectMap.Entry<ShopTab, Class<? extends ANotificationProvider>> entry : tabNotificationProviderOrderedMap) {
			NotificationsManager.registerButton(entry.value, tabsMap.get(entry.key));
		}
	}

	public void showTabs(Array<ShopTab> tabs) {
		tabsContainer.clearChildren();
		tabWidgets.clear();

		// Every tab passed needs a widget, so `DEFAULT` must not appear; each tab's lock state is
		// refreshed on every call.
		for (ShopTab tab : tabs) {
			ShopTabWidget tabWidget = tabsMap.get(tab);
			tabWidget.setLocked(tab.isLocked());
			addTab(tabWidget);
		}

		// Re-applies the previously selected widget after the rebuild.
		selectTab(currentSelectedTab, false);
	}

	public void selectTab (ShopTab tab, boolean updateShopPage) {
		// Reselecting the current tab, or asking for `DEFAULT`, does nothing.
		if (tab == getCurrentSelectedTab()) return;
		if (tab.equals(ShopTab.DEFAULT)) return;

		// The superclass always gets true here; `updateShopPage` only controls whether the shop
		// page follows.
		super.selectTab(tabsMap.get(tab), true);

		if (updateShopPage) {
			PageManager.get(BaseShopPage.class).selectTab(tab);
		}

	}

	public ShopTab getCurrentSelectedTab () {
		// Null until some tab has been selected.
		if (currentSelectedTab == null) {
			return null;
		}

		return currentSelectedTab.getData().getTab();
	}

	public class ShopTabWidget extends JuicyTabWidget<ShopTabData> implements INotificationContainer {
		private final NotificationWidget.Wrapper notificationWidgetWrapper;

		public ShopTabWidget (ShopTab tab) {
			super(tab.getData());

			this.setOnClick(() -> {
				// The lock is read from the tab at click time, so a later unlock takes effect
				// without rebuilding the widget.
				if (tab.isLocked()) return;
				selectTab(tab, true);
			});

			notificationWidgetWrapper = new NotificationWidget.Wrapper();
			// Added as a free actor rather than a cell, so the badge overlays the tab without
			// affecting its layout.
			this.addActor(notificationWidgetWrapper);

			if (tab.isLocked()) {
				this.setLocked(true);
			}
		}

		@Override
		public void addNotificationWidget (NotificationWidget notificationWidget) {
			notificationWidgetWrapper.addNotificationWidget(notificationWidget);
		}

		@Override
		public void select (boolean state) {
			super.select(state);

			// Brought to the front after selection so the badge stays drawn above the tab's other
			// children.
			notificationWidgetWrapper.toFront();
		}
	}

}
