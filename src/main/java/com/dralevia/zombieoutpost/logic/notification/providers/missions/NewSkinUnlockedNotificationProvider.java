/*
 * Tracks a per-slot count of newly unlocked military gear skins and shows it as a badge on the
 * matching equipment slot of the missions page. Skin unlocks raise a slot's count, and opening
 * that slot's gear info dialog resets it to zero and hides the badge. The total notification count
 * is the sum over all slots. Both event handlers ask NotificationsManager to refresh this provider
 * after changing the map.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.events.DialogShowStarted;
import com.dralevia.zombieoutpost.events.missions.SkinUnlockedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.missions.MilitaryGearItemInfoDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionsPage;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.MilitaryGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.MissionItemContainer;

public class NewSkinUnlockedNotificationProvider extends ANotificationProvider implements EventListener {


    /**
     * Keyed by equipment slot, each value is the number of skin-unlock notifications raised since
     * that slot's gear info dialog was last opened.
     */
    private final ObjectIntMap<MissionItemData.ItemSlot> slotNotificationMap;
    public NewSkinUnlockedNotificationProvider () {
        slotNotificationMap = new ObjectIntMap<>();
        minPriority = INotificationProvider.Priority.ORANGE;

        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onDialogShowStarted(DialogShowStarted event) {
        // Only the gear info dialog clears a slot, but the refresh call at the end of this handler
        // runs for every dialog that starts showing.
        if(event.getAClass() == MilitaryGearItemInfoDialog.class) {
            MissionItemData.ItemSlot slot = GameUI.getDialog(MilitaryGearItemInfoDialog.class).getMilitaryGearItem().getSlot();
            // Storing 0 instead of removing the key keeps the slot in the map, and it adds nothing
            // to the summed count.
            slotNotificationMap.put(slot, 0);
            MissionItemContainer container = GameUI.createOrGetPage(MissionsPage.class).getPlayerEquipContainer().getEquipMap().get(slot);
            if(container instanceof MilitaryGearContainer) {
                ((MilitaryGearContainer) container).hideNotification();
            }
        }
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onSkinUnlocked(SkinUnlockedEvent event) {
        String skinName = event.getSkinName();
        MilitaryGearSkinData skinData = GameData.get().getMilitaryGearSkinSMap().get(skinName);
        MissionItemData.ItemSlot slot = skinData.getSlot();
        Array<String> unlockedMilitaryGearSkins = API.get(SaveData.class).get().getMissionsData().getUnlockedMilitaryGearSkins();
        int notifications = 0;
        // Counts the saved unlocked skins that share the new skin's slot, looking each one up in
        // the game's skin map.
        for(String unlockedSkinName : unlockedMilitaryGearSkins) {
            MilitaryGearSkinData unlockedSkinData = GameData.get().getMilitaryGearSkinSMap().get(unlockedSkinName);
            if(unlockedSkinData.getSlot() == slot) {
                notifications++;
            }
        }
        MissionItemContainer container = GameUI.createOrGetPage(MissionsPage.class).getPlayerEquipContainer().getEquipMap().get(slot);
        // A badge is raised only when the slot has more than one unlocked skin: a count of 1
        // raises nothing, while 2 or more raises one.
        if(notifications > 1) {
            if(container instanceof MilitaryGearContainer) {
                // The map changes only when the slot's container is a MilitaryGearContainer, so
                // the stored count and the visible badge stay in step. getAndIncrement starts an
                // absent slot at 0, so the first unlock stores 1 and a second unlock before the
                // dialog opens stores 2. The fallback of 1 in the following get is never reached,
                // because the key is present right after the increment.
                slotNotificationMap.getAndIncrement(slot, 0, 1);

                ((MilitaryGearContainer) container).showNotification(slotNotificationMap.get(slot, 1));
                NotificationsManager.updateNotificationState(this);
            }
        }
    }

    @Override
    public void updateNotificationCount() {
        int count = 0;

        // The total is the sum of all per-slot counts, so a slot that has just been reset to 0
        // adds nothing.
        for(ObjectIntMap.Entry<MissionItemData.ItemSlot> entry : slotNotificationMap) {
            count += entry.value;
        }
        notificationCount = count;
        super.updateNotificationCount();
    }
}
