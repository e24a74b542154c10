/*
 * Turns an item widget V into a pressable inventory tile with a progress bar beneath it, and
 * overlays pooled level, equipped and locked badges on V based on item state that subclasses
 * supply. setData drives the whole flow. It clears the tile through setEmpty, stores the data in
 * V, fills the progress bar, then attaches the badges. Each badge field is either null or holds a
 * widget from Pooling.WIDGET_POOL, and the remove helpers detach, free and null it in that order.
 * A click opens a dialog for the owned data T, or else for the static definition G.
 */
package com.dralevia.zombieoutpost.ui.widgets.universal.inventory.item.container;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasLevel;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasRarity;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.InvEquippedBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.InvLockedComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.ProgressComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.UniversalInventory;

/**
 * T is the owned item that V stores and renders, G is the item's static definition, and V must be
 * both a PressableTable and an IDataContainer of T.
 */
public abstract class AInventoryItemContainer<T, G, V extends PressableTable & IDataContainer<T>> extends PressableTable
		implements UniversalInventory.UniversalInventoryItem, HasRarity, HasLevel, IDataContainer<T> {

	/**
	 * Built by constructContainer while this constructor runs, before any subclass field
	 * initializers have executed.
	 */
	protected final V container;

	protected LevelBadgeComponent currentLevelBadgeComponent;
	protected InvEquippedBadgeComponent currentEquippedComponent;
	protected InvLockedComponent currentLockedComponent;

	protected final ProgressComponent progressComponent;

	protected G gameData;

	public void setGameData(final G gameData) {
		this.gameData = gameData;
	}

	public G getGameData() {
		return this.gameData;
	}

	public AInventoryItemContainer(final int width, final int height) {
		this.container = constructContainer();
		// A pressed scale of 1 leaves the inner widget unscaled while the tile is pressed.
		this.container.setPressedScale(1.0f);
		// Owned data takes priority; an unowned tile with only a definition still opens a dialog;
		// with neither set, the click does nothing.
		this.setOnClick(() -> {
			final T data = getData();
			if(data != null) {
				showInfoDialogForData(data);
			} else {
				final G gameData = getGameData();
				if(gameData != null) {
					showInfoDialogForGameData(gameData);
				}
			}
		});

		this.progressComponent = new ProgressComponent();
		this.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#00000033")));

		// The item widget fills a width by height cell, and the progress bar sits on its own
		// 57-pixel row below it.
		this.add(this.container).size(width, height).grow();
		this.row();
		this.add(this.progressComponent).height(57).growX().spaceTop(5).padLeft(3).padRight(3);
	}

	protected InvEquippedBadgeComponent obtainEquippedComponent() {
		return Pooling.WIDGET_POOL.obtain(InvEquippedBadgeComponent.class);
	}

	@Override
	public boolean isLocked() {
		// A locked component that exists but was detached or hidden does not count as locked.
		return this.currentLockedComponent != null && this.currentLockedComponent.hasParent() && this.currentLockedComponent.isVisible();
	}

	@Override
	public void setLocked() {
		// A locked tile shows the bar as 0 of 1.
		this.progressComponent.setData(0, 1);
		this.progressComponent.setState(ProgressComponent.State.LOCKED);

		// Reuses the held component, so repeated calls do not draw a second one from the pool.
		if(this.currentLockedComponent == null) {
			this.currentLockedComponent = Pooling.WIDGET_POOL.obtain(InvLockedComponent.class);
		}
		this.container.addActor(this.currentLockedComponent);
	}

	@Override
	public void setUnlocked() {
		removeLockedComponent();
	}

	@Override
	public void setEquipped() {
		if(this.currentEquippedComponent == null) {
			this.currentEquippedComponent = obtainEquippedComponent();
		}
		// The scale provider is applied on every call, including when the badge is reused.
		this.currentEquippedComponent.setData(getScaleProvider());
		this.container.addActor(this.currentEquippedComponent);
	}

	@Override
	public void setUnequipped() {
		removeEquippedComponent();
	}

	@Override
	public void setData(T data) {
		// Clearing first frees every badge, including the locked one, so setting data always
		// leaves the tile unlocked.
		this.setEmpty();

		if (data == null) {
			return;
		}
		// This must run before the abstract getters below, which read the item back from the
		// container.
		this.container.setData(data);

		final int currentCount = getCurrentCount();
		// For example, with 3 copies a maxed item shows 3 of its convert cost in MAXED state,
		// otherwise 3 of its enhancement cost in PROGRESS state.
		if (isMaxed()) {
			final int convertCost = getConvertCost();
			this.progressComponent.setData(currentCount, convertCost);
			this.progressComponent.setState(ProgressComponent.State.MAXED);
		} else {
			final int enhanceCost = getEnhancementCost();
			this.progressComponent.setData(currentCount, enhanceCost);
			this.progressComponent.setState(ProgressComponent.State.PROGRESS);
		}

		if (isEquipped()) {
			setEquipped();
		} else {
			setUnequipped();
		}

		final int level = getLevel();
		final RarityStyle rarityStyle = getRarityStyle();

		// A fresh badge is taken each time; setEmpty above has already freed the previous one, so
		// the field never orphans a pooled widget.
		this.currentLevelBadgeComponent = Pooling.WIDGET_POOL.obtain(LevelBadgeComponent.class);
		this.currentLevelBadgeComponent.setData(getScaleProvider(), level, rarityStyle);
		this.container.addActor(currentLevelBadgeComponent);
	}


	@Override
	public void setEmpty() {
		// Neither the progress bar nor gameData is reset here.
		this.container.setEmpty();
		removeAdditionalComponents();
	}

	public void removeAdditionalComponents() {
		removeLockedComponent();
		removeEquippedComponent();
		removeLevelComponent();
	}

	/**
	 * The widget is detached before it is freed, and the field is nulled so a second call cannot
	 * free it again.
	 */
	private void removeLockedComponent() {
		if(this.currentLockedComponent == null) {
			return;
		}
		this.currentLockedComponent.remove();
		Pooling.WIDGET_POOL.free(this.currentLockedComponent);
		this.currentLockedComponent = null;
	}

	private void removeEquippedComponent() {
		if(this.currentEquippedComponent == null) {
			return;
		}
		this.currentEquippedComponent.remove();
		Pooling.WIDGET_POOL.free(this.currentEquippedComponent);
		this.currentEquippedComponent = null;
	}

	private void removeLevelComponent() {
		if(this.currentLevelBadgeComponent == null) {
			return;
		}
		this.currentLevelBadgeComponent.remove();
		Pooling.WIDGET_POOL.free(this.currentLevelBadgeComponent);
		this.currentLevelBadgeComponent = null;
	}

	/**
	 * Called from the base constructor, so implementations must not rely on their own fields.
	 */
	protected abstract V constructContainer();

	protected abstract ScaleProvider getScaleProvider();

	/**
	 * The base class calls these getters only after storing non-null data in the container.
	 */
	protected abstract T getData();
	protected abstract boolean isMaxed();
	protected abstract int getCurrentCount();
	protected abstract int getEnhancementCost();
	protected abstract int getConvertCost();
	protected abstract boolean isEquipped();
	protected abstract RarityStyle getRarityStyle();
	protected abstract void showInfoDialogForData(final T data);
	protected abstract void showInfoDialogForGameData(final G gameData);
}
