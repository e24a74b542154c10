/*
 * Extends the minimal gear dialog to show a gear item the player owns. It adds break-down and lock
 * buttons beside the gear widget, and upgrade and equip buttons underneath. The buttons are built
 * once during construction. Their click handlers all read the itemSaveData field, which SHOW sets
 * through the private setData before the dialog is displayed. setData refreshes every widget,
 * decides which buttons look enabled and whether the upgrade button shows a notification. Toggling
 * the lock updates the widget and icon in place without reopening the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.PeacefulGearManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.gear.PeacefulGearEquipUpgradeNotificationProvider;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;

public class OwnedGearInfoDialog extends MinimalGearInfoDialog {

	private TextOffsetButton equipButton;

	private IconOffsetButton upgradeButton;
	private IconOffsetButton breakDownButton;
	private IconOffsetButton lockButton;

	/**
	 * The item currently shown; it is null until SHOW is first called, which is why every click
	 * handler checks it first.
	 */
	private ItemSaveData itemSaveData;

	public TextOffsetButton getEquipButton () {
		return equipButton;
	}

	@Override
	protected void constructContent (Table content) {
		super.constructContent(content);

		Table buttons = constructButtonsSegment();
		content.row();
		content.add(buttons).growX();
	}

	@Override
	protected void constructContainerSegment (Table containerSegment) {
		breakDownButton = new IconOffsetButton(OffsetButton.Style.YELLOW_SQUARE_SMALL, "ui/icons/ui-gear-deconstruct");
		breakDownButton.getIconCell().pad(8);
		breakDownButton.setOffset(10);
		breakDownButton.setOnClick(() -> {
			if (itemSaveData == null) {
				return;
			}

			PeacefulGearManager manager = API.get(PeacefulGearManager.class);

			// A level 0 item of a rarity that can be broken down shows a toast instead of opening
			// the break-down dialog. For rarities that can't be broken down, setData hides this
			// button entirely.
			if (manager.canBreakDownRarity(itemSaveData.getRarity()) && itemSaveData.getLevel() < 1) {
				// level is too low to break down
				ToastSystem.getInstance().showToast(breakDownButton, I18NKeys.CANT_DOWNGRADE_INFO.getKey(), GameFont.BOLD_24);
				return;
			}

			// This dialog hides before the break-down dialog is shown for the same item.
			hide();
			GearBreakDownDialog.SHOW(itemSaveData);
		});
		lockButton = new IconOffsetButton(OffsetButton.Style.BLUE_SQUARE_SMALL, "ui/icons/ui-gear-locked");
		lockButton.getIconCell().pad(8);
		lockButton.setOffset(10);
		lockButton.setOnClick(() -> {

			if (itemSaveData == null) {
				return;
			}

			PeacefulGearManager manager = API.get(PeacefulGearManager.class);
			// Flips the saved lock state, then the widget and icon are redrawn from the updated
			// value rather than from the old one.
			manager.setItemLocked(itemSaveData, !itemSaveData.isLocked());

			container.setLockedView(itemSaveData.isLocked());
			updateLockButton(itemSaveData);
		});

		Table buttons = new Table();
		buttons.defaults().size(117, 126).expandY();

		buttons.add(breakDownButton).top();
		buttons.row();
		buttons.add(lockButton).bottom();

		containerSegment.padLeft(138);
		containerSegment.add(container).size(300);
		containerSegment.add(buttons).padTop(5).padBottom(5).spaceLeft(24).growY();
	}

	private Table constructButtonsSegment () {
		upgradeButton = new IconOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, "ui/icons/ui-gear-upgrade-arrow-icon");
		upgradeButton.setOnClick(() -> {
			if (itemSaveData == null) {
				hide();
				return;
			}

			// At max level the click does nothing, which matches the greyed look setData gives the
			// button.
			if (itemSaveData.getLevel() >= itemSaveData.getMaxLevel()) {
				return;
			}

			// The upgrade dialog opens first, then this one hides.
			GearUpgradeDialog.show(itemSaveData);
			hide();
		});

		equipButton = new TextOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.BOLD_40, I18NKeys.EQUIP.getKey());
		equipButton.addNotificationWidget();
		equipButton.setOnClick(() -> {
			if (itemSaveData == null) {
				return;
			}

			PeacefulGearManager manager = API.get(PeacefulGearManager.class);
			// An item that is already equipped ignores the click; setData drew the button disabled
			// for that case.
			if (manager.isEquipped(itemSaveData)) {
				return;
			}

			manager.equipItem(itemSaveData);
			hide();
		});

		Table buttons = new Table();
		buttons.defaults().expandX().height(180);
		buttons.add(upgradeButton).width(360).left();
		buttons.add(equipButton).minWidth(470).right();

		return buttons;
	}

	public static void SHOW (ItemSaveData itemSaveData) {
		OwnedGearInfoDialog dialog = DialogManager.get(OwnedGearInfoDialog.class);
		// Data is set on the managed instance before show, so the dialog appears already filled
		// with this item.
		dialog.setData(itemSaveData);
		DialogManager.show(OwnedGearInfoDialog.class);
	}

	private void setData (ItemSaveData itemSaveData) {

		this.itemSaveData = itemSaveData;

		PeacefulGearManager manager = API.get(PeacefulGearManager.class);
		PeacefulGearItemData itemData = itemSaveData.getPeacefulGearItemData();

		container.setData(itemSaveData);
		// The amount is shown only when the count is positive.
		container.setShowAmount(itemSaveData.getCount() > 0);
		container.setLockedView(itemSaveData.isLocked());

		statsInfoWidget.setData(itemSaveData);
		maxProfitWidget.setData(itemData, (int)itemSaveData.getLevel());

		setTitle(itemData.getTitle());
		setRarity(itemData.getRarity());

		updateLockButton(itemSaveData);

		boolean enabled = manager.canBreakDownRarity(itemSaveData.getRarity());
		breakDownButton.setVisible(enabled);
		// Visible but greyed at level 0, which matches the toast case in the break-down click
		// handler.
		breakDownButton.setVisuallyEnabled(enabled && itemSaveData.getLevel() >= 1);
		equipButton.setVisuallyEnabled(!manager.isEquipped(itemSaveData));
		upgradeButton.setVisuallyEnabled(itemSaveData.getLevel() < itemSaveData.getMaxLevel());

		// Cleared on every call because the same dialog instance is reused; it reappears only for
		// an equipped item that PeacefulGearEquipUpgradeNotificationProvider reports.
		upgradeButton.hideNotification();

		if (manager.isEquipped(itemSaveData)) {
			if (NotificationsManager.getNotification(PeacefulGearEquipUpgradeNotificationProvider.class)
					.hasNotification(itemSaveData)) {
				upgradeButton.showNotification();
			}
		}
	}

	private void updateLockButton (ItemSaveData itemSaveData) {

		Image icon = lockButton.getIcon();

		// The icon shows the state a click would switch to, so a locked item shows the unlocked
		// icon and an unlocked item shows the locked one.
		if (itemSaveData.isLocked()) {
			icon.setDrawable(Resources.getDrawable("ui/icons/ui-gear-unlocked"));
		} else {
			icon.setDrawable(Resources.getDrawable("ui/icons/ui-gear-locked"));
		}
	}
}
