/*
 * Implements a standalone pooled tile for a drone part that shows owned, locked and equipped
 * state, a selection glow and a notification marker. setData takes a DronePartData definition and
 * asks DronesManager whether the part is owned by id. If it is, the saved DronePart is loaded and
 * the equipped badge set; if not, the locked overlay is added. Each instance registers with the
 * EventModule and updates its equipped badge when a drone equip or unequip event names the same
 * part id as its current definition. Badges come from and return to Pooling.WIDGET_POOL.
 */
package com.dralevia.zombieoutpost.ui.widgets.universal.inventory.item.container;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.drones.DronePart;
import com.dralevia.zombieoutpost.data.drones.DronePartData;
import com.dralevia.zombieoutpost.events.missions.drones.DroneEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DroneUnequippedEvent;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.DronePartContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.InvEquippedBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.InvLockedComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.InvSwapHighlightComponent;

public class DroneInventoryItemContainer extends PressableTable implements EventListener {

	protected final DronePartContainer container;
	protected InvEquippedBadgeComponent currentEquippedComponent;
	protected InvLockedComponent currentInvLockedComponent;
	private final InvSwapHighlightComponent highlightComponent;
	private final NotificationWidget.Wrapper notificationWidgetWrapper;

	static {
		// Registers a factory so WIDGET_POOL.obtain with this class can create instances; it runs
		// when the class is initialized.
		Pooling.WIDGET_POOL.addPool(DroneInventoryItemContainer::new, DroneInventoryItemContainer.class);
	}

	/**
	 * Set by setData and cleared by setEmpty; the event handlers use it to match part ids.
	 */
	private DronePartData gameData;

	public DroneInventoryItemContainer() {
		this.container = new DronePartContainer();
		// Built once per tile and reused by select and deselect rather than pooled.
		this.highlightComponent = new InvSwapHighlightComponent.Builder(this.container.getScaleProvider())
			.glowPath("ui-selected-payload")
			.glowColor("#c1ff67")
			.offsetLeft(-19)
			.offsetBottom(-16)
			.build();
		this.notificationWidgetWrapper = new NotificationWidget.Wrapper();
		this.notificationWidgetWrapper.addNotificationWidget(INotificationProvider.Priority.ORANGE);

		this.add(this.container).grow();

		final EventModule eventModule = API.get(EventModule.class);
		// Registration happens once per instance; after setEmpty, the handlers return early
		// because gameData is null.
		eventModule.registerEventListener(this);

		// Added as a free actor rather than a table cell, so it does not affect the container's
		// cell layout.
		addActor(notificationWidgetWrapper);
	}

	public void showNotification(final boolean visible) {
		// Only the inner widget's visibility changes, and the wrapper stays attached.
		this.notificationWidgetWrapper.getNotificationWidget().setVisible(visible);
	}

	protected DronePart getData() {
		return this.container.getData();
	}

	public void setLocked() {
		if(this.currentInvLockedComponent == null) {
			this.currentInvLockedComponent = Pooling.WIDGET_POOL.obtain(InvLockedComponent.class);
		}
		this.container.addActor(this.currentInvLockedComponent);
	}

	public void select() {
		// Re-adding the same actor just moves it to the end, and toBack then places it behind the
		// container so the glow draws underneath.
		this.addActor(this.highlightComponent);
		this.highlightComponent.toBack();
	}

	public void deselect() {
		this.highlightComponent.remove();
	}

	public void setUnlocked() {
		removeLockedComponent();
	}

	public void setEquipped() {
		if(this.currentEquippedComponent == null) {
			this.currentEquippedComponent = Pooling.WIDGET_POOL.obtain(InvEquippedBadgeComponent.class);
			// The scale provider is set only when the badge is first obtained, because the same
			// badge is reused until it is freed.
			this.currentEquippedComponent.setData(this.container.getScaleProvider());
		}
		this.container.addActor(this.currentEquippedComponent);
	}

	public void setUnequipped() {
		removeEquippedComponent();
	}

	private void removeLockedComponent() {
		if(this.currentInvLockedComponent == null) {
			return;
		}
		this.currentInvLockedComponent.remove();
		Pooling.WIDGET_POOL.free(this.currentInvLockedComponent);
		this.currentInvLockedComponent = null;
	}

	private void removeEquippedComponent() {
		if(this.currentEquippedComponent == null) {
			return;
		}
		this.currentEquippedComponent.remove();
		Pooling.WIDGET_POOL.free(this.currentEquippedComponent);
		this.currentEquippedComponent = null;
	}

	public void setData(final DronePartData dronePartData) {
		this.setEmpty();

		if(dronePartData == null) {
			return;
		}
		setGameData(dronePartData);

		// Ownership is checked by definition id, so an unowned part shows the definition with a
		// locked overlay and no save data.
		if(DronesManager.ownsItem(dronePartData.getId())) {
			final DronePart droneSaveData = DronesManager.getDroneSaveData(dronePartData.getId());

			setSaveData(droneSaveData);
		} else {
			setLocked();
		}
	}

	private void setSaveData(final DronePart droneSaveData) {
		this.container.setData(droneSaveData);

		// Equipped state comes from the loadout manager of the DronesManager instance held by API.
		if(API.get(DronesManager.class).getLoadoutManager().isEquipped(droneSaveData)) {
			setEquipped();
		} else {
			setUnequipped();
		}
	}

	private void setGameData(final DronePartData dronePartData) {
		this.gameData = dronePartData;
		this.container.setGameData(dronePartData);
	}

	public void setEmpty() {
		this.gameData = null;

		this.container.setEmpty();
		removeAdditionalComponents();
		// Clearing also removes any selection glow, so a reused tile starts unselected.
		deselect();
	}

	private void removeAdditionalComponents() {
		removeEquippedComponent();
		removeLockedComponent();
	}

	@EventHandler
	public void onDroneUnequippedEvent(final DroneUnequippedEvent event) {
		if(this.gameData == null) {
			return;
		}
		// Only events whose part id equals this tile's definition id change the badge; others are
		// ignored.
		if(event.getDronePart().getId().equals(this.gameData.getId())) {
			setUnequipped();
		}
	}

	@EventHandler
	public void onDroneEquippedEvent(final DroneEquippedEvent event) {
		if(this.gameData == null) {
			return;
		}
		if(event.getDronePart().getId().equals(this.gameData.getId())) {
			setEquipped();
		}
	}
}
