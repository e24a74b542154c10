/*
 * Equipped-flag slot widget that shows the flag item's icon and rarity. Clicking it shows a toast
 * with the unlock text while the slot is locked, and opens FlagsDialog otherwise. The icon is
 * padded 15 on each side and by iconPaddingBottom below. A notification badge is held near the
 * top-right corner and moved again whenever the widget is resized.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MFlagItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.dialogs.missions.flag.FlagsDialog;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class FlagEquippedItemContainer extends SlotMissionItemContainer<MFlagItem> implements INotificationContainer {

	/**
	 * Set by setNotificationWidget or addNotificationWidget, and null until one of them runs,
	 * which is why sizeChanged checks it.
	 */
	private NotificationWidget notificationWidget;

	private float iconPaddingBottom = 50;

	/**
	 * Only stores the reference. Unlike addNotificationWidget, it neither adds the widget as a
	 * child nor positions it, though the next size change will move it.
	 */
	public void setNotificationWidget (NotificationWidget notificationWidget) {
		this.notificationWidget = notificationWidget;
	}

	public FlagEquippedItemContainer () {
		super(MissionItemData.ItemSlot.FLAG);

		setOnClick(() -> {
			if (locked) {
				MissionsManager missionsManager = API.get(MissionsManager.class);
				ToastSystem.getInstance().showToast(lockedLayer, missionsManager.getFlagUnlockText(), 1000, GameFont.BOLD_28, Color.WHITE);
			} else {
				DialogManager.show(FlagsDialog.class);
			}
		});
	}

	public float getIconPaddingBottom () {
		return iconPaddingBottom;
	}

	public void setIconPaddingBottom (float iconPaddingBottom) {
		this.iconPaddingBottom = iconPaddingBottom;
		// Applied to the cell at once, so an icon already shown moves without waiting for the next
		// setIcon.
		iconCell.padBottom(iconPaddingBottom);
	}

	@Override
	public void setData(MFlagItem itemSaveData) {
		super.setData(itemSaveData);

		// Icon and rarity are applied only for a real item; a null item stops after the superclass
		// call.
		if(itemSaveData == null) return;

		setIcon(itemSaveData.getFlagIcon());
		setRarity(itemSaveData.getRarity());

	}

	@Override
	public void setIcon(Drawable drawable) {
		icon.setDrawable(drawable);
		iconCell.padLeft(15).padRight(15).padBottom(iconPaddingBottom);
	}

	protected void updateNotificationPosition(){
		// Worked example: a 200x200 container and a 40x40 badge give (170, 165). The badge's box
		// then runs to x 210 and y 205, past the right and top edges by 10 and 5.
		float x = getWidth() - notificationWidget.getWidth() / 2 - 10;
		float y = getHeight() - notificationWidget.getHeight() / 2 - 15;
		notificationWidget.setPosition(x, y);
	}

	@Override
	protected void sizeChanged () {
		super.sizeChanged();
		if(notificationWidget != null){
			updateNotificationPosition();
		}
	}

	@Override
	public void addNotificationWidget (NotificationWidget notificationWidget) {
		this.notificationWidget = notificationWidget;
		addActor(notificationWidget);
		updateNotificationPosition();
	}

}
