/*
 * Keeps a per-slot count of new military gear skin notifications and reports their sum as an
 * orange-priority count. The instance registers itself with the event module when it is built. On
 * a skin unlock it looks up which gear slot the skin belongs to, and it walks the saved list of
 * unlocked skins and their slots. When the gear equip dialog starts showing, the equipped item's
 * slot is set to zero. NotificationsManager is then asked to re-evaluate this provider.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.events.DialogShowStarted;
import com.dralevia.zombieoutpost.events.missions.SkinUnlockedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.MilitaryGearItemEquipDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class NewSkinUnlockedNotificationProvider extends ANotificationProvider implements EventListener {

	/**
	 * Notification count per gear slot; a slot with no entry adds nothing to the total.
	 */
	private final ObjectIntMap<MilitarySlot> slotNotificationMap = new ObjectIntMap<>();

	public NewSkinUnlockedNotificationProvider() {
		minPriority = INotificationProvider.Priority.ORANGE;

		API.get(EventModule.class).registerEventListener(this);
	}

	@Override
	public void updateNotificationCount() {
		int total = 0;
		// Sums every slot's value, so slots holding 2 and 1 give 3, and an empty map gives 0.
		for (ObjectIntMap.Entry<MilitarySlot> entry : slotNotificationMap) {
			total += entry.value;
		}
		this.notificationCount = total;

		// The base call comes after notificationCount is assigned, so it sees the freshly summed
		// total.
		super.updateNotificationCount();
	}

	@EventHandler
	public void onSkinUnlocked(SkinUnlockedEvent event) {
		String skinName = event.getSkinName();
		// Resolves the unlocked skin's game data by name so that its gear slot can be read.
		MilitaryGearSkinData skinData = GameData.get().getMilitaryGearSkinsMap().get(skinName);
		MilitarySlot slot = skinData.getMilitarySlot();

		for (String skinId : API.get(SaveData.class).get().getMissionsData().getUnlockedMilitaryGearSkins()) {
			MilitaryGearSkinData data = GameData.get().getMilitaryGearSkinsMap().get(skinId);
			MilitarySlot divSlot = data.getMilitarySlot();

		}

		LootingPage lootingPage = PageManager.get(LootingPage.class);
	}

	@EventHandler
	public void onDialogShowStarted(DialogShowStarted event) {
		// Only the equip dialog touches the map, but the refresh below runs for every dialog that
		// starts showing.
		if (event.getAClass() == MilitaryGearItemEquipDialog.class) {
			MilitaryGearItemEquipDialog dialog = DialogManager.get(MilitaryGearItemEquipDialog.class);
			MilitarySlot slot = dialog.getMilitaryGearItem().getSlot();

			// Storing 0 keeps the slot as a key while removing its share of the summed total.
			slotNotificationMap.put(slot, 0);
			LootingPage lootingPage = PageManager.get(LootingPage.class);
		}
		NotificationsManager.updateNotificationState(this);
	}
}
