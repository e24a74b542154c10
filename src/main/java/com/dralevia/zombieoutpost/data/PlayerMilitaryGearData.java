/*
 * Holds a player's mission gear state: mission level, rank, rank points, booster, equipped items,
 * tactical slot assignments, character data and a name-keyed inventory of tactical items. load
 * fills it from a JsonValue, using one pooled Json reader for the nested objects, and drops
 * inventory tacticals that the mission game data rejects and any pet flagged invalid. setFrom
 * copies another instance's level, rank, booster, inventory, equipped items and tactical slots
 * into this object's existing maps. reset returns the same fields to defaults without replacing
 * the holder objects.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.MissionGameData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.MTacticalItem;

public class PlayerMilitaryGearData extends ADataModel {
    /**
     * Keyed by item name. It is final, so load, setFrom and reset change its contents in place;
     * load adds entries without clearing first.
     */
    private final ObjectMap<String, MTacticalItem> tacticalsInventoryMap = new ObjectMap<>();
    private final ObjectSet<String> ownedCharacters = new ObjectSet<>();
    private float missionLevel;
    private int rank;
    private int rankPoints;
    private String booster;
    /**
     * load always assigns each of these three holders either a parsed object or a fresh empty one,
     * so a key missing from the JSON discards the previous contents.
     */
    private MissionGlobalPlayerData.EquipJson equipJson = new MissionGlobalPlayerData.EquipJson();
    private MissionGlobalPlayerData.TacticalSlotsJson tacticalSlotsJson = new MissionGlobalPlayerData.TacticalSlotsJson();
    private MissionGlobalPlayerData.CharactersJson charactersJson = new MissionGlobalPlayerData.CharactersJson();

    public float getMissionLevel() {
        return missionLevel;
    }

    public void setMissionLevel(float missionLevel) {
        this.missionLevel = missionLevel;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRankPoints() {
        return rankPoints;
    }

    public void setRankPoints(int rankPoints) {
        this.rankPoints = rankPoints;
    }

    public String getBooster() {
        return booster;
    }

    public void setBooster(String booster) {
        this.booster = booster;
    }

    public ObjectMap<String, MTacticalItem> getTacticalsInventoryMap() {
        return tacticalsInventoryMap;
    }

    public ObjectSet<String> getOwnedCharacters() {
        return ownedCharacters;
    }

    public MissionGlobalPlayerData.EquipJson getEquipJson() {
        return equipJson;
    }

    public void setEquipJson(MissionGlobalPlayerData.EquipJson equipJson) {
        this.equipJson = equipJson;
    }

    public MissionGlobalPlayerData.TacticalSlotsJson getTacticalSlotsJson() {
        return tacticalSlotsJson;
    }

    public void setTacticalSlotsJson(MissionGlobalPlayerData.TacticalSlotsJson tacticalSlotsJson) {
        this.tacticalSlotsJson = tacticalSlotsJson;
    }

    public MissionGlobalPlayerData.CharactersJson getCharactersJson() {
        return charactersJson;
    }

    public void setCharactersJson(MissionGlobalPlayerData.CharactersJson charactersJson) {
        this.charactersJson = charactersJson;
    }

    @Override
    public void load(JsonValue value) {
        // A missing key gives 0 for the numbers and null for the booster.
        rankPoints = value.getInt("rankPoints", 0);
        rank = value.getInt("rank", 0);
        missionLevel = value.getFloat("missionLevel", 0);

        booster = value.getString("booster", null);

        // The reader comes from the shared pool and goes back through Pools.free at the end of
        // this method.
        Json json = Pools.obtain(Json.class);

        if (value.has("equipJson")) {
            equipJson = json.readValue(MissionGlobalPlayerData.EquipJson.class, value.get("equipJson"));
        } else {
            equipJson = new MissionGlobalPlayerData.EquipJson();
        }

        // Field names and JSON keys differ here: tactical slots are stored under "tacticalSlots"
        // and characters under "characterData".
        if (value.has("tacticalSlots")) {
            tacticalSlotsJson = json.readValue(MissionGlobalPlayerData.TacticalSlotsJson.class, value.get("tacticalSlots"));
        } else {
            tacticalSlotsJson = new MissionGlobalPlayerData.TacticalSlotsJson();
        }

        if (value.has("characterData")) {
            charactersJson = json.readValue(MissionGlobalPlayerData.CharactersJson.class, value.get("characterData"));
        } else {
            charactersJson = new MissionGlobalPlayerData.CharactersJson();
        }

        if (value.has("inventory")) {
            JsonValue inventoryJSON = value.get("inventory");

            // The game data is looked up only when an inventory is present; validation below
            // depends on it.
            MissionGameData missionGameData = API.get(GameData.class).getMissionGameData();

            // Each element is parsed as an MTacticalItem and kept only if its name is a valid
            // tactical; two entries with the same name leave the later one in the map.
            for (JsonValue tactValue : inventoryJSON) {
                MTacticalItem tacticalItem = json.readValue(MTacticalItem.class, tactValue);
                if (missionGameData.isValidTactical(tacticalItem.getName())) {
                    tacticalsInventoryMap.put(tacticalItem.getName(), tacticalItem);
                }
            }
        }

        // This must run after equipJson has been assigned. The cast expects the PET slot to hold
        // an MPetItem; any other type there throws ClassCastException.
        MEquipItem petItem = getEquippedItems().get(MissionItemData.ItemSlot.PET);
        if (petItem != null) {
            MPetItem pet = (MPetItem) petItem;
            if (pet.isInvalidPet()) {
                getEquippedItems().remove(MissionItemData.ItemSlot.PET);
            }
        }

        Pools.free(json);
    }

    /**
     * Returns the holder's live map, so changes write through to tacticalSlotsJson.
     */
    public IntMap<String> getTacticalSlots() {
        return tacticalSlotsJson.getTacticalSlots();
    }

    /**
     * Returns the holder's live map; edits change equipJson directly.
     */
    public ObjectMap<MissionItemData.ItemSlot, MEquipItem> getEquippedItems() {
        return equipJson.getEquippedItems();
    }

    /**
     * Copies map entries into this object's own maps, so both instances then share the same item
     * objects. charactersJson and ownedCharacters are not copied.
     */
    public void setFrom(PlayerMilitaryGearData playerMilitaryGearData) {
        this.missionLevel = playerMilitaryGearData.missionLevel;
        this.rank = playerMilitaryGearData.rank;
        this.rankPoints = playerMilitaryGearData.rankPoints;
        this.booster = playerMilitaryGearData.booster;

        this.tacticalsInventoryMap.clear();
        this.tacticalsInventoryMap.putAll(playerMilitaryGearData.tacticalsInventoryMap);

        this.equipJson.getEquippedItems().clear();
        this.equipJson.getEquippedItems().putAll(playerMilitaryGearData.getEquippedItems());

        this.tacticalSlotsJson.getTacticalSlots().clear();
        this.tacticalSlotsJson.getTacticalSlots().putAll(playerMilitaryGearData.getTacticalSlots());

    }

    /**
     * Clears the maps but keeps the EquipJson and TacticalSlotsJson holders; charactersJson and
     * ownedCharacters are left untouched.
     */
    @Override
    public void reset() {
        super.reset();
        this.missionLevel = 0;
        this.rank = 0;
        this.rankPoints = 0;
        this.booster = null;

        this.tacticalsInventoryMap.clear();

        this.equipJson.getEquippedItems().clear();
        this.tacticalSlotsJson.getTacticalSlots().clear();
    }
}
