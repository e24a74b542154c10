/*
 * Counts inventory tacticals that outrank the weakest equipped slot. The equipped, unequipped and
 * added tactical events are handled at HIGH priority, and each passes the instance to
 * NotificationsManager.updateNotificationState. updateNotificationCount rebuilds slotSet from the
 * four saved slots and finds the lowest equipped rarity. It then counts unequipped items of higher
 * rarity and records their rarity ordinals in raritiesSuggestedToEquip, which a getter exposes.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.tacticals;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.MissionGameData;
import com.dralevia.zombieoutpost.events.missions.TacticalAddedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalUnequippedEvent;
import com.dralevia.zombieoutpost.logic.missions.MTacticalItem;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class EquipTacticalsNotificationProvider extends ANotificationProvider implements EventListener {

    /**
     * Names of the tactical items in slots 0 to 3, rebuilt on every count update.
     */
    private ObjectSet<String> slotSet;
    /**
     * Ordinal of Rarity.EPIC. Once every slot holds at least this rarity, nothing is suggested.
     */
    private final int cappedRarity;
    /**
     * Distinct rarity ordinals of the items suggested in the last update; the set is empty once
     * the cap is reached.
     */
    private final IntSet raritiesSuggestedToEquip;


    public IntSet getRaritiesSuggestedToEquip() {
        return raritiesSuggestedToEquip;
    }

    public EquipTacticalsNotificationProvider() {

        this.slotSet = new ObjectSet<>();
        this.cappedRarity = Rarity.EPIC.ordinal();

        this.raritiesSuggestedToEquip = new IntSet();

        API.get(EventModule.class).registerEventListener(this);
        this.minPriority = INotificationProvider.Priority.ORANGE;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onTacticalEquippedEvent(TacticalEquippedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onTacticalUnequippedEvent(TacticalUnequippedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onTacticalAddedEvent(TacticalAddedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @Override
    public void updateNotificationCount() {

        notificationCount = 0;
        // Must run before the loop below, because the loop filters items against slotSet.
        updateSlotSet();

        Array<MTacticalItem> tacticalsInventory = API.get(SaveData.class).get()
                .getMissionsData()
                .getMissionGlobalPlayerData()
                .getTacticalsInventory();

        int minEquippedRarity = getMinEquippedRarity();
        raritiesSuggestedToEquip.clear();
        // The set is cleared before this return, so earlier suggestions do not survive once all
        // slots reach the cap.
        if(minEquippedRarity >= cappedRarity) return;

        for(MTacticalItem tactical: tacticalsInventory) {
            // The check is by name, so any inventory copy that shares an equipped item's name is
            // skipped as well.
            if(slotSet.contains(tactical.getName())) continue;
            int rarity = tactical.getRarity().getRarity().ordinal();
            // The test is strictly greater: with a minimum of 2, an item of ordinal 3 counts and
            // an item of ordinal 2 does not.
            if(rarity > minEquippedRarity) {
                raritiesSuggestedToEquip.add(rarity);
                notificationCount++;
            }
        }
    }

    private void updateSlotSet() {
        IntMap<String> integerStringIntMap = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getTacticalSlots();

        slotSet.clear();
        // Only slot keys 0 to 3 are read; a missing key gives null and adds nothing.
        for (int i = 0; i < 4; i++) {
            String slot = integerStringIntMap.get(i);

            if (slot != null) {
                slotSet.add(slot);
            }
        }

    }

    private int getMinEquippedRarity() {
        PlayerData data = API.get(SaveData.class).get();
        MissionGameData missionGameData = API.get(GameData.class).getMissionGameData();
        IntMap<String> tacticalSlots = data.getMissionsData().getMissionGlobalPlayerData().getTacticalSlots();

        // Starts above every valid ordinal, so any filled slot lowers it.
        int minRarity = Rarity.values().length;

        for (int i = 0; i < 4; i++) {
            String slot = tacticalSlots.get(i);

            // An empty slot counts as -1, so every unequipped tactical counts. For example, slots
            // of ordinals 1, 2 and 3 plus one empty slot give -1.
            int rarity = slot == null ? -1 :
                    missionGameData.getTacticalItemData(slot).getRarity().getRarity().ordinal();

            if (minRarity > rarity) minRarity = rarity;
        }

        return minRarity;
    }
}
