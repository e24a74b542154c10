/*
 * Builds a horizontally scrolling row of tiles, one per blueprint whose created item belongs to
 * the given gear slot, ordered by the item's rarity. Clicking a tile searches the save data again:
 * an owned item opens the create-gear dialog, otherwise the blueprint info dialog opens.
 * reevaluate() syncs every tile with save data and with the slot's notification provider. onShow()
 * scrolls to the first tile that has a notification. idContainerMap links each blueprint to its
 * tile, and those two methods walk it.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.gear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.BlueprintData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.data.gears.save.PeacefulGearSaveData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.gear.APeacefulGearTabNotificationProvider;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.gears.BlueprintInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.gears.CreatePeacefulGearDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.NotOwnedComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.NotificationComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory.BlueprintInventoryContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.NotificationContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.Ownable;

import java.util.Comparator;

public class BlueprintListWidget extends Table {

	private final WidgetsContainer<BlueprintListContainer> widgetsContainer;
	private final CustomScrollPane scrollPane;
	/**
	 * OrderedMap keeps insertion order, which is the sorted order, so iterating it visits tiles
	 * left to right.
	 */
	private final OrderedMap<BlueprintData, BlueprintListContainer> idContainerMap;

	private final PeacefulGearSlot slot;

	public BlueprintListWidget(PeacefulGearSlot slot) {
		this.slot = slot;

		widgetsContainer = WidgetsContainer.makeHorizontal();

		// Every tile is a 232×232 cell with 20 between tiles, 15 above and 25 below.
		widgetsContainer.pad(15, 0, 25, 0).defaults().size(232).space(20);

		idContainerMap = new OrderedMap<>();

		// Tiles are created before the scroll pane wraps the container. Each one only shows its
		// item definition until reevaluate() applies the save state.
		buildForSlot(slot);

		scrollPane = WidgetLibrary.SCROLL_PANE_HORIZONTAL(widgetsContainer);
		add(scrollPane).grow();
	}

	private void buildForSlot(PeacefulGearSlot slot) {
		ObjectMap<String, BlueprintData> blueprintMap = GameData.get().getPeacefulGearGameData().getBlueprintMap();

		//we filter by item slot at first
		Array<BlueprintData> dataArray = new Array<>();
		for(BlueprintData bp: blueprintMap.values()) {
			// Keeps only blueprints whose resulting item fits this widget's slot.
			if(bp.getItemToCreate().getGearSlot() != slot) continue;
			dataArray.add(bp);
		}

		dataArray.sort(blueprintRarityComparator);

		for(BlueprintData data: dataArray) {
			BlueprintListContainer container = new BlueprintListContainer(data.getItemToCreate());
			container.setOnClick(() -> {
				// The save data is searched on every click, not at build time, so the dialog
				// chosen reflects ownership at the moment of the click.
				ItemSaveData gearData = API.get(SaveData.class).get().getPeacefulGearSaveData().search(data.getItemName(), -1);
				if(gearData != null) {
					CreatePeacefulGearDialog createPeacefulGearDialog = DialogManager.get(CreatePeacefulGearDialog.class);
					createPeacefulGearDialog.setData(gearData);
					DialogManager.show(CreatePeacefulGearDialog.class);
				}
				else {
					BlueprintInfoDialog blueprintInfoDialog = DialogManager.get(BlueprintInfoDialog.class);
					blueprintInfoDialog.setData(data);
					DialogManager.show(BlueprintInfoDialog.class);
				}
			});
			widgetsContainer.add(container);
			idContainerMap.put(data, container);
		}
	}

	/**
	 * Sorts by rarity ordinal in ascending order, so the lowest-ordinal rarity comes first.
	 * Blueprints of equal rarity are not ordered further.
	 */
	private static final Comparator<BlueprintData> blueprintRarityComparator = (o1, o2) -> {
		PeacefulRarity thisRarity = o1.getItemToCreate().getRarity();
		PeacefulRarity thatRarity = o2.getItemToCreate().getRarity();

		return Integer.compare(thisRarity.ordinal(), thatRarity.ordinal());
	};

	public void reevaluate() {
		PeacefulGearSaveData peacefulGearSaveData = API.get(SaveData.class).get().getPeacefulGearSaveData();
		// The notification provider is chosen by the slot's provider class, so each slot counts
		// its own notifications.
		APeacefulGearTabNotificationProvider notification =
			NotificationsManager.getNotification(slot.getNotificationProviderClass());

		for (BlueprintData blueprint : idContainerMap.keys()) {
			ItemSaveData gearData = peacefulGearSaveData.search(blueprint.getItemName(), -1);

			boolean owned = gearData != null;

			BlueprintListContainer container = idContainerMap.get(blueprint);

			// An owned item shows its save data plus a marker when the provider counts at least
			// one notification. A missing item gets the not-owned overlay and no marker.
			if(owned) {
				// setData first runs setEmpty, which removes any not-owned or notification overlay
				// left from an earlier pass.
				container.setData(gearData);
				boolean hasNotification = notification.getNotificationsCountForItem(gearData) > 0;
				container.showNotification(hasNotification);
			}
			else {
				container.setNotOwned();
				container.showNotification(false);
			}
		}
	}

	public void onShow() {
		PeacefulGearSaveData peacefulGearSaveData = API.get(SaveData.class).get().getPeacefulGearSaveData();
		APeacefulGearTabNotificationProvider notification =
			NotificationsManager.getNotification(slot.getNotificationProviderClass());

		// Walks tiles in order and stops at the first owned item with a notification, so only the
		// left-most such tile is centred.
		for (ObjectMap.Entry<BlueprintData, BlueprintListContainer> blueprintEntry : idContainerMap.entries()) {

			ItemSaveData gearData = peacefulGearSaveData.search(blueprintEntry.key.getItemName(), -1);
			BlueprintListContainer container = blueprintEntry.value;

			if(gearData != null) {
				boolean hasNotification = notification.getNotificationsCountForItem(gearData) > 0;

				if(hasNotification) {

					// The scroll is posted to run on the next frame instead of inside this call.
					Gdx.app.postRunnable(() -> {
						scrollPane.centerActorX(container, -20);
					});

					//early stop
					break;
				}
			}
		}
	}

	/**
	 * A pressable tile that wraps a BlueprintInventoryContainer for one item definition. Pooled
	 * overlays for "not owned" and for notifications are attached to the inner container. Each
	 * overlay is obtained from the pool at most once while shown, and it is removed and returned
	 * to the pool when cleared.
	 */
	private static class BlueprintListContainer extends PressableTable implements IDataContainer<ItemSaveData>, Ownable, NotificationContainer {

		private final BlueprintInventoryContainer container;
		private final PeacefulGearItemData data;
		private NotOwnedComponent currentNotOwned;
		private NotificationComponent currentNotificationComponent;

		public BlueprintListContainer(PeacefulGearItemData data) {
			this.data = data;
			container = new BlueprintInventoryContainer();

			// The item definition is set at construction, so the tile shows the item even with no
			// save data.
			container.setGameData(data);

			add(container).grow();
		}

		@Override
		public void setData(ItemSaveData gearData) {
			// Resets the tile first. A null gearData leaves it showing only the item definition.
			setEmpty();

			if(gearData == null) return;

			container.setData(gearData);
		}

		@Override
		public void setEmpty() {
			container.setEmpty();
			// The item definition is restored after the inner container is emptied, so an empty
			// tile still shows which item the blueprint makes.
			container.setGameData(data);

			// Emptying also drops both overlays, which is why setData and setNotOwned call
			// setEmpty before changing state.
			removeAdditionalComponents();
		}

		@Override
		public void showNotification() {
			// Repeated calls reuse the component that is already held instead of taking another
			// one from the pool.
			if(currentNotificationComponent == null) {
				currentNotificationComponent = Pooling.WIDGET_POOL.obtain(NotificationComponent.class);
				currentNotificationComponent.alignNotificationTopRight(60, 42);
			}

			container.addActor(currentNotificationComponent);
		}

		@Override
		public void hideNotification() {
			removeNotificationComponent();
		}

		@Override
		public void setOwned() {
			removeNotOwnedComponent();
		}

		@Override
		public void setNotOwned() {
			// Clears any notification overlay too, so a not-owned tile never keeps a marker.
			setEmpty();

			// Obtained once and re-added on repeat calls, just like the notification component.
			if(currentNotOwned == null) {
				currentNotOwned = Pooling.WIDGET_POOL.obtain(NotOwnedComponent.class);
			}

			container.addActor(currentNotOwned);
		}

		private void removeAdditionalComponents() {
			removeNotOwnedComponent();
			removeNotificationComponent();
		}

		private void removeNotOwnedComponent() {
			if(currentNotOwned == null) return;

			// The overlay is detached before it goes back to the pool, and the field is nulled so
			// the next show obtains a fresh instance.
			currentNotOwned.remove();
			Pooling.WIDGET_POOL.free(currentNotOwned);
			currentNotOwned = null;
		}

		private void removeNotificationComponent() {
			if(currentNotificationComponent == null) return;

			currentNotificationComponent.remove();
			Pooling.WIDGET_POOL.free(currentNotificationComponent);
			currentNotificationComponent = null;
		}


	}
}
