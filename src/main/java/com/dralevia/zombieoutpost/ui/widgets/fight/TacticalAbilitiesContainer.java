/*
 * Lays out one slot widget per tactical loadout slot and keeps each filled slot's cooldown ring in
 * step with the fight's active boosts. update() is the one rebuild path. It frees the current
 * children and clears the name lookup. When a loadout exists, it obtains pooled AbilityContainers
 * and marks each one as locked, empty or holding an item. Each container keeps the fighter manager
 * and polls it in act for the boost matching its item name, so the ring moves without outside
 * calls. widgetMap links item names to containers so boinkItem can reach a slot by tactical name.
 */
package com.dralevia.zombieoutpost.ui.widgets.fight;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.data.missions.save.TacticalSaveData;
import com.dralevia.zombieoutpost.logic.livefight.tac.FighterTacticalsManager;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.TacticalBoostItem;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.info.tactical.TacticalInfoDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.tacticals.TacticalsPage;
import com.dralevia.zombieoutpost.ui.widgets.IconTorusProgressBar;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.Lockable;

public class TacticalAbilitiesContainer extends WidgetsContainer<TacticalAbilitiesContainer.AbilityContainer> {
	private final FighterTacticalsManager tacticalsManager;
	private TacticalSaveData tacticalSaveData;
	/**
	 * When false, slots that TacticalsManager reports as locked are read from the loadout like any
	 * other slot.
	 */
	private boolean showLockedSlots = true;

	/**
	 * Holds only filled slots and is rebuilt by every update(). If two slots hold the same item
	 * name, the later slot wins.
	 */
	private final ObjectMap<String, AbilityContainer> widgetMap = new ObjectMap<>();

	public TacticalAbilitiesContainer(FighterTacticalsManager tacticalsManager,
									  TacticalSaveData tacticalSaveData) {
		super(Integer.MAX_VALUE);
		this.tacticalsManager = tacticalsManager;
		this.tacticalSaveData = tacticalSaveData;

		reserveCells(false);
		// Default cell size is 145 by 150 with 10 spacing. The other constructor takes the size
		// from its arguments instead.
		defaults().size(145, 150).space(10);

		// Builds the slots at once, so passing null save data gives an empty container.
		update();
	}

	public TacticalAbilitiesContainer(FighterTacticalsManager tacticalsManager,
									  TacticalSaveData tacticalSaveData, int width, int height) {
		super(Integer.MAX_VALUE);
		this.tacticalsManager = tacticalsManager;
		this.tacticalSaveData = tacticalSaveData;

		reserveCells(false);
		defaults().size(width, height).space(10);

		update();
	}

	public void boinkItem(String tacticalName) {
		// A name that is not in a filled slot returns null and is ignored.
		AbilityContainer widget = widgetMap.get(tacticalName);

		if (widget != null) {
			MiscUtils.boinkActor(widget);
		}
	}

	public void setTacticalSaveData(TacticalSaveData tacticalSaveData) {
		this.tacticalSaveData = tacticalSaveData;
		// Every setter rebuilds all slots from scratch rather than patching individual ones.
		update();
	}

	public void setShowLockedSlots(boolean showLockedSlots) {
		this.showLockedSlots = showLockedSlots;
		update();
	}

	public void update() {
		// A null save data and a null current loadout both end in an empty container.
		ItemLoadoutSaveData<String> currentLoadout = tacticalSaveData == null ? null :
				tacticalSaveData.getCurrentLoadout();

		// Freeing and clearing happen before the early return, so no old widget or map entry
		// survives a rebuild.
		freeChildren();
		widgetMap.clear();

		if (currentLoadout == null) {
			return;
		}

		int maxSlotsCount = TacticalsManager.getMaxSlotsCount();
		for (int i = 0; i < maxSlotsCount; i++) {
			AbilityContainer container = Pooling.WIDGET_POOL.obtain(AbilityContainer.class);
			// Assigned on every obtain, because setEmpty and setLocked leave this field unchanged
			// on a pooled instance.
			container.tacticalsManager = tacticalsManager;

			TacticalItem item;

			// With the flag true and slot 2 locked, slot 2 shows the lock and ignores its loadout
			// entry. With the flag false, slot 2 reads getSlot(2) like the others.
			if (showLockedSlots && TacticalsManager.isSlotLocked(i)) {
				container.setLocked();
			} else {
				String slot = currentLoadout.getSlot(i);
				// An unset slot and a slot whose id getItem cannot resolve both become empty
				// slots.
				item = slot == null ? null : tacticalSaveData.getItem(slot);

				if (item == null) {
					container.setEmpty();
					// This class returns false, so handlers are attached only in a subclass that
					// overrides isClickEnabled.
					if (isClickEnabled()) {
						container.setOnClick(() -> PageManager.show(TacticalsPage.class));
					}
				} else {
					container.setData(item);
					widgetMap.put(item.getName(), container);

					if (isClickEnabled()) {
						final TacticalItem finalItem = item;
						container.setOnClick(() -> {
							DialogManager.get(TacticalInfoDialog.class).setData(finalItem);
							DialogManager.show(TacticalInfoDialog.class);
						});
					} else {
						// setData does not clear an earlier handler, so this drops one left from
						// the instance's previous use.
						container.setOnClick(null);
					}
				}
			}

			add(container);
		}
	}

	/**
	 * Override point for subclasses. Returning false keeps update() from attaching click handlers.
	 */
	protected boolean isClickEnabled() {
		return false;
	}

	public static class AbilityContainer extends PressableTable implements IDataContainer<TacticalItem>, Lockable {
		private final Drawable emptyBackground;
		private final Drawable lockedBackground;
		private final Image icon;
		private TacticalItem itemData;
		private boolean locked;
		private final IconTorusProgressBar cooldownProgressBar;
		private FighterTacticalsManager tacticalsManager;

		static {
			Pooling.WIDGET_POOL.addPool(AbilityContainer::new, AbilityContainer.class);
		}

		public AbilityContainer() {
			emptyBackground = Resources.getDrawable("ui-looting-available-tactical");
			lockedBackground = Resources.getDrawable("ui-looting-locked-tactical");

			icon = new Image();
			icon.setScaling(Scaling.fit);

			TextureAtlas.AtlasRegion region = API.get(Resources.class).getRegion("ui-white-pixel");
			cooldownProgressBar = new IconTorusProgressBar(region, 0, 55);
			cooldownProgressBar.setForegroundColor(Color.valueOf("#00000060"));
			// With a maximum of 1, act can feed the ring a fraction from 0 to 1 directly.
			cooldownProgressBar.setMax(1);
			cooldownProgressBar.setIcon(null);  // no icon

			Table overlayContainer = new Table();
			overlayContainer.setFillParent(true);
			// The fill-parent overlay lets the ring cover the slot apart from the icon's 32
			// padding.
			overlayContainer.add(cooldownProgressBar).grow().pad(20, 20, 25, 20);

			add(icon).grow().pad(32);
			addActor(overlayContainer);

			// Every new instance starts in the empty state, with the empty background and no item.
			setEmpty();
		}

		@Override
		public boolean isLocked() {
			return locked;
		}

		@Override
		public void setData(TacticalItem dataObject) {
			locked = false;
			// A null item is handled as setEmpty, which also clears the click handler. A non-null
			// item keeps whatever handler is set.
			if (dataObject == null) {
				setEmpty();
				return;
			}

			itemData = dataObject;
			setBackground(itemData.getRarity().getStyle().getCircularBackgroundDrawable());
			icon.setDrawable(dataObject.getIcon());
			// Resets the ring. act sets it again on the next frame if a matching boost is active.
			cooldownProgressBar.setValue(0f);
		}

		@Override
		public void setEmpty() {
			locked = false;
			itemData = null;
			setBackground(emptyBackground);
			icon.setDrawable(null);
			cooldownProgressBar.setValue(0f);

			setOnClick(null);
		}

		@Override
		public void setLocked() {
			locked = true;
			itemData = null;
			setBackground(lockedBackground);
			icon.setDrawable(null);
			cooldownProgressBar.setValue(0f);

			setOnClick(null);
		}

		@Override
		public void setUnlocked() {
			setEmpty();
		}

		@Override
		public void act(float delta) {
			super.act(delta);

			// Locked and empty slots skip the lookup, so they never call the manager.
			if (locked || itemData == null) return;

			TacticalBoostItem boostItem = findBoostItem(itemData.getName());

			if (boostItem == null) {
				cooldownProgressBar.setValue(0f);
			} else {
				float cooldownDuration = boostItem.getCooldownDuration();
				
				// Guards the division below. A zero or negative duration shows an empty ring.
				if (cooldownDuration <= 0f) {
					cooldownProgressBar.setValue(0f);
				} else {
					// The ring shows one minus the timer-to-duration ratio: a timer of 4 over a
					// duration of 10 gives 0.6.
					cooldownProgressBar.setValue(1f - boostItem.getCooldownTimer() / cooldownDuration);
				}
			}
		}

		private TacticalBoostItem findBoostItem(String name) {
			// Relies on the manager assigned in update(). A container holding an item needs it set
			// before it acts.
			return tacticalsManager.getActiveBoost(name);
		}
	}

	public FighterTacticalsManager getTacticalsManager() {
		return tacticalsManager;
	}
}
