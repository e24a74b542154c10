/*
 * Builds a shovel-upgrade dialog with a blade tab and a handle tab, each swapping its own upgrade
 * segment into one shared view container. constructContent creates both segments before the tab
 * row, because constructTabSegment stores them as values in tabGroup. It then opens on the blade
 * tab. The handle tab's icon and click handler are not set when the tab is built. reEvaluate
 * assigns them from the military-gear unlock state, and it runs at the end of constructContent and
 * on every show. When the instant shovel upgrade is available, getExtraContent supplies a lazily
 * created widget for it.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels.HandleUpgradeNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels.ShovelUpgradeNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.InstantShovelUpgradeSystem;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ExtraContentWidget;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ShovelInstantUpgradeWidget;

public class NewShovelUpgradeDialog extends ADialog {

	/**
	 * Gives callers a tab widget by enum value; the map is null until constructTabSegment has run.
	 */
	public ObjectMap<ShovelTab, TabWidget> getTabMap() {
		return tabMap;
	}

	public enum ShovelTab {
		HANDLE,
		BLADE,
	}

	private Table viewContainer;

	private BladeUpgradeSegment bladeUpgradeSegment;
	private HandleUpgradeSegment handleUpgradeSegment;

	/**
	 * Ordered map: its key order sets the left-to-right order of the tabs (blade, then handle),
	 * and each value is the segment that show refreshes when its tab is selected.
	 */
	private OrderedMap<TabWidget, Updatable> tabGroup;
	private ObjectMap<ShovelTab, TabWidget> tabMap;
	private TabWidget bladeUpgradeTab;
	private TabWidget handleUpgradeTab;

	private ShovelInstantUpgradeWidget shovelInstantUpgradeWidget;
	/**
	 * Kept as a field so reEvaluate can put the real handle icon back after it has shown the lock
	 * icon.
	 */
	private Drawable hadleIconDrawable;


	@Override
	protected void constructContent(Table table) {

		viewContainer = new Table();

		this.handleUpgradeSegment = new HandleUpgradeSegment();
		this.bladeUpgradeSegment = new BladeUpgradeSegment();

		Table tabSegment = this.constructTabSegment();

		table.add(tabSegment).growX().padBottom(-10f);

		table.pad(24, 100, 60, 100);
		table.row();
		table.add(viewContainer).grow();

		// Blade is the default tab; its segment is refreshed before being shown so the first view
		// is current, and reEvaluate then decides whether the handle tab is locked.
		this.bladeUpgradeTab.select();
		this.bladeUpgradeSegment.reEvaluate();
		this.setView(this.bladeUpgradeSegment);
		this.reEvaluate();
	}

	public Table constructTabSegment() {
		Color tintColor = Color.valueOf("49403d");
		Drawable bladeIconDrawable = Resources.getDrawable("ui/icons/ui-shovel-blade-icon", tintColor);
		this.bladeUpgradeTab = TabWidget.makeForShovelTabs(I18NKeys.BLADE.getKey(), bladeIconDrawable);
		// Clicking the tab that is already selected does nothing; otherwise every tab is
		// deselected first, so only one tab is ever marked selected, and the segment is refreshed
		// before it is swapped in.
		this.bladeUpgradeTab.setOnClick(() -> {
			if (this.bladeUpgradeTab.isSelected()) {
				return;
			}

			this.unselectTabs();
			this.bladeUpgradeTab.select();

			this.bladeUpgradeSegment.reEvaluate();

			this.setView(this.bladeUpgradeSegment);

		});

		this.hadleIconDrawable = Resources.getDrawable("ui/icons/ui-shovel-handle-icon", tintColor);
		this.handleUpgradeTab = TabWidget.makeForShovelTabs(I18NKeys.HANDLE.getKey(), this.hadleIconDrawable);

		this.tabGroup = new OrderedMap<>();
		this.tabGroup.put(this.bladeUpgradeTab, this.bladeUpgradeSegment);
		this.tabGroup.put(this.handleUpgradeTab, this.handleUpgradeSegment);

		// Each tab is registered with the notification provider for its own upgrade kind.
		NotificationsManager.registerButton(ShovelUpgradeNotificationProvider.class, this.bladeUpgradeTab);
		NotificationsManager.registerButton(HandleUpgradeNotificationProvider.class, this.handleUpgradeTab);

		this.tabMap = new ObjectMap<>();
		this.tabMap.put(ShovelTab.HANDLE, this.handleUpgradeTab);
		this.tabMap.put(ShovelTab.BLADE, this.bladeUpgradeTab);

		Table tabSegment = new Table();
		Table internal = tabSegment;
		// These defaults apply to every tab cell added below: 25 spacing, a minimum width of 400
		// and a height of 154.
		internal.defaults().space(25).minWidth(400).height(154);
		for (TabWidget tab : this.tabGroup.keys()) {
			internal.add(tab);
		}

		return tabSegment;
	}

	private void unselectTabs() {
		for (TabWidget tabWidget : this.tabGroup.keys()) {
			tabWidget.deselect();
		}
	}

	/**
	 * Clears the container before adding, so only one segment is in view at a time, always at a
	 * fixed width of 1071.
	 */
	private void setView(Table view) {
		this.viewContainer.clearChildren();
		Table internal = this.viewContainer;
		internal.add(view).width(1071f);
	}

	@Override
	protected String getDialogTitle() {
		return MiscUtils.keyToUpperCase(I18NKeys.SHOVEL_UPGRADE.getKey());
	}

	@Override
	protected Color getTitleFontColor() {
		return Color.valueOf("#f4e7de");
	}

	@Override
	protected void constructTitleSegment(Table table) {
		super.constructTitleSegment(table);

		table.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#b29a6e")));
	}

	@Override
	public void show() {
		super.show();

		// Only the selected tab's segment is refreshed on show; the hidden segment is refreshed
		// when its tab is clicked.
		for (ObjectMap.Entry<TabWidget, Updatable> entry : this.tabGroup) {
			if (entry.key.isSelected()) {
				entry.value.reEvaluate();
			}
		}

		// Runs again on every show so the handle tab unlocks once the feature has been unlocked
		// after the dialog was built.
		this.reEvaluate();
	}

	@Override
	protected void initCurrencyArray() {
		// The top panel shows tier coins and hard currency, in that order.
		topPanelCurrencyArray.add(CustomCurrency.TIER_COIN);
		topPanelCurrencyArray.add(Currency.HC);
	}

	@Override
	protected ExtraContentWidget getExtraContent() {
        // The widget is created only once, the first time the upgrade is available, so the
        // analytics "show" event fires once per dialog instance. Its state is refreshed on every
        // call. When the upgrade is unavailable, the base class content is used.
        InstantShovelUpgradeSystem instantShovelUpgradeSystem = API.get(InstantShovelUpgradeSystem.class);
		if (instantShovelUpgradeSystem.isAvailable()) {
			if (shovelInstantUpgradeWidget == null) {
                SaveData saveData = API.get(SaveData.class);
                int shovelLevel = saveData.get().getMissionsData().getShovelLevel();
				String shovelInstantUpgradePrice = instantShovelUpgradeSystem.getShovelInstantUpgradePrice(shovelLevel);
				// the last dot-separated part of the SKU identifies the offer
				String[] split = shovelInstantUpgradePrice.split("\\.");
				AnalyticsShopOfferEvent.fire("show", "shovel-instant-upgrade", split[split.length - 1],
						shovelInstantUpgradePrice);
				shovelInstantUpgradeWidget = new ShovelInstantUpgradeWidget();
			}
			shovelInstantUpgradeWidget.updateState();
			return shovelInstantUpgradeWidget;
		}
		return super.getExtraContent();
	}

	private void reEvaluate() {
		// While the feature is locked, the handle tab shows a lock icon, and a click only shows a
		// toast built from UNLOCKS_AT_MISSION_LEVEL with 2 as its argument. It never switches the
		// view.
		if (!MissionsManager.isMilitaryGearSkinDropFeatureUnlocked()) {
			this.handleUpgradeTab.setIcon(Resources.getDrawable("ui/ui-lock"));
			this.handleUpgradeTab.setOnClick(() -> {
				Localization localization = API.get(Localization.class);
				CharSequence sequence = localization.format(I18NKeys.UNLOCKS_AT_MISSION_LEVEL.getKey(), 2);
				ToastSystem.getInstance().showToast(this.handleUpgradeTab, sequence, 1000f, GameFont.BOLD_28, Color.WHITE);
			});
		} else {
			this.handleUpgradeTab.setIcon(this.hadleIconDrawable);

			// Once unlocked, the handler follows the same steps as the blade tab's: ignore repeat
			// clicks, deselect all, select, refresh, then show.
			this.handleUpgradeTab.setOnClick(() -> {
				if (this.handleUpgradeTab.isSelected()) {
					return;
				}

				this.unselectTabs();
				this.handleUpgradeTab.select();

				this.handleUpgradeSegment.reEvaluate();

				this.setView(this.handleUpgradeSegment);

			});
		}
	}
}
