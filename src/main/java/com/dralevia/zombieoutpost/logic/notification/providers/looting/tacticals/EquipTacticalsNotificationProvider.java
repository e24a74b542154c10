/*
 * Suggests equipping tacticals whose rarity is higher than that of the weakest of the four
 * equipped slots, counting each unslotted inventory tactical that beats it and noting which
 * rarities were seen. Equipping, unequipping or adding a tactical triggers a refresh at high event
 * priority. Each refresh rebuilds the set of slotted ids, finds the lowest equipped rarity, and
 * stops early when every slot holds epic or better.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals;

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
     * Ids from the four tactical slots, rebuilt before each count so that inventory items already
     * slotted are skipped.
     */
    private ObjectSet<String> slotSet = new ObjectSet<>();
    /**
     * Ordinal of epic; when the weakest slot is at or above it, no suggestions are made.
     */
    private final int cappedRarity = Rarity.EPIC.ordinal();
    /**
     * Rarity ordinals of the candidates found in the last update, exposed to callers by reference.
     * It is cleared before the early return, so it stays empty when all slots are epic or better.
     */
    private final IntSet raritiesSuggestedToEquip = new IntSet();

    public EquipTacticalsNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        this.minPriority = INotificationProvider.Priority.RED;
    }

    public IntSet getRaritiesSuggestedToEquip() {
        return raritiesSuggestedToEquip;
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

        updateSlotSet();
        Array<MTacticalItem> tacticalsInventory = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getTacticalsInventory();
        int minEquippedRarity = getMinEquippedRarity();

        raritiesSuggestedToEquip.clear();
        if (minEquippedRarity >= cappedRarity) {
            return;
        }

        for (MTacticalItem tactical : tacticalsInventory) {
            // Slotted ids are compared with the tactical's name, so any inventory tactical whose
            // name matches a slotted id is skipped.
            if (slotSet.contains(tactical.getName())) {
                continue;
            }

            int raritiesIntegerComparableFormat = tactical.getRarity().getRarity().ordinal();

            // Only strictly higher rarities count; for example, a weakest ordinal of 2 means only
            // ordinals 3 and up are suggested, and an empty slot (-1) lets every unslotted
            // tactical count.
            if (raritiesIntegerComparableFormat > minEquippedRarity) {
                    raritiesSuggestedToEquip.add(raritiesIntegerComparableFormat);
                notificationCount++;
            }
        }

    }

    private void updateSlotSet() {
        IntMap<String> equippedTacticals = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getTacticalSlots();

        slotSet.clear();
        // Only slot keys 0 to 3 are read, and empty keys are left out of the set.
        for (int i = 0; i < 4; i++) {
            String tacticalId = equippedTacticals.get(i);
            if (tacticalId != null) {
                slotSet.add(tacticalId);
            }
        }

    }

    private int getMinEquippedRarity() {
        PlayerData playerData = API.get(SaveData.class).get();
        MissionGameData gameData = API.get(GameData.class).getMissionGameData();

        IntMap<String> tacticalSlots = playerData.getMissionsData().getMissionGlobalPlayerData().getTacticalSlots();

        // Starts at the number of rarities, which is above any real ordinal, so any slot lowers
        // it; with slot ordinals 3, 2, 4 and 3 the result is 2.
        int maxValue = Rarity.values().length;
        int minIndex = maxValue;
        for (int i = 0; i < 4; i++) {
            String id = tacticalSlots.get(i);
            int index;
            // an empty slot counts as lower than any rarity
            if(id == null) {
                index = -1;

            } else {
                // Rarity comes from the game data definition for the slotted id, not from an
                // inventory instance.
                index = gameData.getTacticalItemData(id).getRarity().getRarity().ordinal();
            }
            if (minIndex > index) {
                minIndex = index;
            }
        }

        return minIndex;
    }


}
