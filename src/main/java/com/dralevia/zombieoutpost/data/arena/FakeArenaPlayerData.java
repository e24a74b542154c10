/*
 * Builds a made-up arena opponent for a given rank from game data and the local player's save. It
 * gets random tier-E military gear at levels near the rank, sometimes a pet, a random level-1
 * flag, a few common peaceful items, rank points close to the player's own, and a random id,
 * nickname and mission character. The rank, rank-point and power getters read from the instance's
 * own military gear. A static per-slot cache of tier-E skins is built on first use and shared by
 * every generated player.
 */
package com.dralevia.zombieoutpost.data.arena;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.IPlayerInfoData;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.PlayerMilitaryGearData;
import com.dralevia.zombieoutpost.data.PlayerPeacefulGearData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.FlagItemData;
import com.dralevia.zombieoutpost.data.missions.MilitaryGearItemData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.logic.missions.MFlagItem;
import com.dralevia.zombieoutpost.logic.missions.MMilitaryGearItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;
import com.dralevia.zombieoutpost.utils.NicknameGenerator;

import java.util.UUID;

public class FakeArenaPlayerData extends ArenaPlayerData implements IPlayerInfoData {

    private final PlayerMilitaryGearData militaryGearData;
    private final PlayerPeacefulGearData peacefulGearData;
    /**
     * Built lazily once by getFilteredItemSlotMap and only ever added to, so skins added to game
     * data afterwards are not picked up.
     */
    private static final ObjectMap<MissionItemData.ItemSlot, Array<MilitaryGearSkinData>> filteredItemSlotMap = new ObjectMap<>();

    public FakeArenaPlayerData () {
        militaryGearData = new PlayerMilitaryGearData();
        peacefulGearData = new PlayerPeacefulGearData();
    }


    private static Iterable<? extends ObjectMap.Entry<MissionItemData.ItemSlot, Array<MilitaryGearSkinData>>> getFilteredItemSlotMap () {
        // The build runs only while the cache is empty, and each slot from game data gets its own
        // array of TIER_E skins, which may be empty.
        if(filteredItemSlotMap.isEmpty()) {
            ObjectMap<MissionItemData.ItemSlot, Array<MilitaryGearSkinData>> skins = GameData.get().getMilitaryGearSkinsBySlotMap();
            Array<MilitaryGearSkinData> tmp = new Array<>();
            for(ObjectMap.Entry<MissionItemData.ItemSlot, Array<MilitaryGearSkinData>> entry : skins.iterator()) {
                MissionItemData.ItemSlot itemSlot = entry.key;
                for(MilitaryGearSkinData skin : entry.value) {
                    if(skin.getTier() == MilitaryGearSkinTier.TIER_E) {
                        tmp.add(skin);
                    }
                }

                // A copy is stored because tmp is reused and cleared for the next slot.
                Array<MilitaryGearSkinData> arr = new Array<>(tmp);
                filteredItemSlotMap.put(itemSlot, arr);
                tmp.clear();
            }
        }

        return filteredItemSlotMap;
    }

    public static FakeArenaPlayerData generate (int rank) {
        FakeArenaPlayerData data = new FakeArenaPlayerData();

        PlayerMilitaryGearData militaryGearData = data.militaryGearData;
        militaryGearData.load(new JsonValue(""));

        ObjectMap<MissionItemData.ItemSlot, MEquipItem> equippedItems = militaryGearData.getEquippedItems();

        for (ObjectMap.Entry<MissionItemData.ItemSlot, Array<MilitaryGearSkinData>> entry : getFilteredItemSlotMap()) {
            MissionItemData.ItemSlot itemSlot = entry.key;
            MilitaryGearSkinData skin = MiscUtils.pickRandom(entry.value);

            MMilitaryGearItem item = new MilitaryGearItemData().instantiate(itemSlot);
            item.setSkin(skin.getName());
            // Level is a random integer between rank * 0.8 and rank * 1.2, each truncated, so rank
            // 10 gives 8..12 and rank 1 gives 0..1.
            item.setLevel(MathUtils.random((int) (rank * 0.8), (int) (rank * 1.2))); // random level

            equippedItems.put(itemSlot, item);
        }

        int completedFakeArenaFights = API.get(SaveData.class).get().getCompletedFakeArenaFights();
        // && binds tighter than ||, so a pet is always added after exactly 3 completed fake
        // fights. After exactly 4 it is added with a one-in-three chance, since
        // MathUtils.random(2) returns 0, 1 or 2, and otherwise never.
        if (completedFakeArenaFights == 3 || completedFakeArenaFights == 4 && MathUtils.random(2) == 0) {
            MEquipItem equipItem = GameData.get().getMissionGameData().getRandomPet().instantiate();
            equippedItems.put(MissionItemData.ItemSlot.PET, equipItem);
        }
        // A random flag from all flags is equipped at level 1 and tier 0.
        FlagItemData flagItemData = GameData.get().getMissionGameData().getFlagsMap().values().toArray().random();
        MFlagItem instantiate = flagItemData.instantiate();
        instantiate.setLevel(1);
        instantiate.setTier(0);
        equippedItems.put(MissionItemData.ItemSlot.FLAG, instantiate);

        // Rank points are the local player's own plus a random offset from -10 to 10 inclusive.
        militaryGearData.setRankPoints(API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getRankPoints() + MathUtils.random(-10, 10));

        militaryGearData.setRank(rank);
        

        PlayerPeacefulGearData peacefulGearData = data.peacefulGearData;
        IntMap<ItemSaveData> equippedPeacefulGear = peacefulGearData.getEquippedPeacefulGear();


        Array<PeacefulGearItemData> commonGear = GameData.get().getPeacefulGearRarityMap().get(Rarity.COMMON);
        // Four random draws from common gear, with auto-consume items skipped. Each kept item is
        // stored by its slot ordinal, so draws sharing a slot overwrite each other and between
        // zero and four items end up equipped.
        for(int i = 0; i < 4; i++) {
            PeacefulGearItemData peacefulGearItem = commonGear.random();
            if(!peacefulGearItem.isAutoConsume()) {
                String itemName = peacefulGearItem.getName();
                ItemSaveData itemSaveData = new ItemSaveData(itemName);

                equippedPeacefulGear.put(itemSaveData.getSlot().ordinal(), itemSaveData);
            }
        }

        PlayerGeneralData generalData = data.getGeneralData();
        generalData.setUserId(UUID.randomUUID().toString());
        generalData.setUsername(NicknameGenerator.generateNickname());

        // Only characters flagged as mission characters are candidates for the opponent's
        // character name.
        Array<String> characterNames = new Array<>();
        for(ObjectMap.Entry<String, CharacterData> entry : GameData.get().getCharacterMap()) {
            if(entry.value.isMissionCharacter()) {
                characterNames.add(entry.key);
            }
        }

        generalData.setCharacterName(MiscUtils.pickRandom(characterNames));

        // Depends on the rank points set above, so it has to stay after setRankPoints.
        data.winningRatingChange = ArenaManager.calculateRatingChange(data.militaryGearData.getRankPoints(), 1000, 1);

        return data;
    }

    @Override
    public int getRank () {
        return militaryGearData.getRank();
    }

    @Override
    public int getRankPoints () {
        return militaryGearData.getRankPoints();
    }

    /**
     * Recomputed from the military gear on each call rather than stored.
     */
    @Override
    public float getPower () {
        return MissionsManager.calculatePower(militaryGearData);
    }

    @Override
    public PlayerMilitaryGearData getMilitaryGearData () {
        return militaryGearData;
    }

    @Override
    public PlayerPeacefulGearData getPeacefulGearData () {
        return peacefulGearData;
    }
}
