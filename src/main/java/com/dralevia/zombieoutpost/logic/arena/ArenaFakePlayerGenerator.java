/*
 * Builds the arena's offline bot opponents from the fake-fight template chosen by how many fake
 * fights the player has completed. regenerate returns all earlier bots to an object pool, then
 * fills five new ones and caches each under a random user id. Each bot takes the template's pets
 * and tactical items, cloned military gear scaled by a small per-stat jitter, random skins, a
 * random rank, name and portrait, and common peaceful gear; its power is recomputed last. The
 * jitter comes from a seeded Random, so it repeats for the same fight count and bot index, while
 * every other random choice changes on each run.
 */
package com.dralevia.zombieoutpost.logic.arena;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.AvatarData;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.FrameData;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.PlayerMilitaryData;
import com.dralevia.zombieoutpost.data.PlayerPeacefulGearData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.ArenaFakeFightsData;
import com.dralevia.zombieoutpost.data.arena.ArenaFakePlayerData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.missions.save.MilitaryGearSaveData;
import com.dralevia.zombieoutpost.data.missions.save.TacticalSaveData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.utils.NicknameGenerator;
import lombok.Getter;

import java.util.Random;
import java.util.UUID;

public class ArenaFakePlayerGenerator {

    private static final int BOT_AMOUNT = 5;
    /**
     * Multipliers lie in this range, so jittered stats stay within 2 percent of the template.
     */
    private static final float STAT_JITTER_MIN = 0.98f;
    private static final float STAT_JITTER_MAX = 1.02f;
    private static final long STAT_JITTER_SEED_SALT = 7937411510402864289L;

    /**
     * Bots are recycled through this pool. regenerate frees every cached bot back into it, so a
     * bot read from the cache must not be kept past the next regenerate.
     */
    private final PoolWithBookkeeping<ArenaFakePlayerData> fakePlayerPool = new PoolWithBookkeeping<ArenaFakePlayerData>("fake-players-pool") {
        @Override
        protected ArenaFakePlayerData newObject() {
            return new ArenaFakePlayerData();
        }
    };

    /**
     * Keyed by each bot's random user id and rebuilt from scratch on every regenerate.
     */
    @Getter
    private final ObjectMap<String, ArenaFakePlayerData> cache = new ObjectMap<>();

    /**
     * Scratch lists reused for every bot; their contents only hold during one
     * populateFakePlayerData run.
     */
    private final Array<String> tempAvatars = new Array<>();
    private final Array<String> tempCharacters = new Array<>();
    private final Array<String> tempFrames = new Array<>();
    /**
     * Buffer that getFilteredSkinsForSlot returns. Each call overwrites it, so a caller must
     * finish with the result before the next call.
     */
    private final Array<MilitaryGearSkinData> skinTemp = new Array<>();

    public void regenerate() {
        // Frees the bots before clearing, because clearing first would drop the only references to
        // them.
        for (ArenaFakePlayerData fakePlayer : cache.values()) {
            fakePlayerPool.free(fakePlayer);
        }
        cache.clear();

        ArenaFakeFightsData arenaFakeFightsData = GameData.get().getArenaFakeFightData();
        // The completed fake fight count picks the template and also seeds the jitter, so one
        // count always gives the same multipliers for each bot index.
        int completedFakeFights = API.get(SaveData.class).get().getCompletedFakeArenaFights();
        ArenaFakeFightsData.FakeFightData fakeFightData = arenaFakeFightsData.get(completedFakeFights);

        for (int i = 0; i < BOT_AMOUNT; i++) {
            generateAndCache(fakeFightData, completedFakeFights, i);
        }
    }

    /**
     * Builds a bot outside the pool and cache. Its jitter is null, so its gear keeps the template
     * stats exactly.
     */
    public ArenaFakePlayerData createDebugFakePlayer(ArenaFakeFightsData.FakeFightData data) {
        ArenaFakePlayerData result = new ArenaFakePlayerData();
        result.reset();
        result.getMilitaryGearData().reset();
        populateFakePlayerData(result, data, null);
        return result;
    }

    /**
     * A pooled object may still carry an earlier bot's data, so both the bot and its military data
     * are reset before filling.
     */
    private void generateAndCache(ArenaFakeFightsData.FakeFightData fakeFightData, int completedFakeFights, int fakePlayerIndex) {
        ArenaFakePlayerData result = fakePlayerPool.obtain();
        result.reset();
        result.getMilitaryGearData().reset();
        populateFakePlayerData(result, fakeFightData, resolveStatJitter(completedFakeFights, fakePlayerIndex));

        // The user id is only assigned inside populateFakePlayerData, so this put must come after
        // it.
        cache.put(result.getGeneralData().getUserId(), result);
    }

    private void populateFakePlayerData(ArenaFakePlayerData result, ArenaFakeFightsData.FakeFightData fakeFightData, OpponentStatJitter opponentStatJitter) {
        PlayerMilitaryData militaryGearData = result.getMilitaryGearData();

        // MathUtils.random(int, int) is inclusive: rank points fall in 995 to 1030, rank in 40 to
        // 114 and global level in 6 to 24. None of these draws is seeded.
        militaryGearData.setRankPoints(MathUtils.random(995, 1030));

        int rank = MathUtils.random(40, 114);
        militaryGearData.setRank(rank);

        // Only gear takes the jitter; pets and tactical items come from the template as they are.
        injectPets(militaryGearData, fakeFightData.getPets());
        injectMg(militaryGearData, fakeFightData.getGears(), opponentStatJitter);
        injectTacs(militaryGearData, fakeFightData.getTacs());

        PlayerPeacefulGearData playerPeacefulGearData = result.getPeacefulGearData();

        injectPeacefulGears(playerPeacefulGearData);
        int globalLevel = MathUtils.random(6, 24);
        playerPeacefulGearData.setGlobalLevel(globalLevel);

        PlayerGeneralData playerGeneralData = result.getGeneralData();

        // A new random UUID also serves as the cache key, so the five bots get distinct keys in
        // practice.
        playerGeneralData.setUserId(UUID.randomUUID().toString());

        String randomName = NicknameGenerator.generateNickname();
        playerGeneralData.setUsername(randomName);

        // Each scratch array is cleared before the keys are copied in, so entries from an earlier
        // bot never reach the pick.
        OrderedMap<String, CharacterData> map = GameData.get().getMissionCharacterMap();
        tempCharacters.clear();
        map.keys().toArray(tempCharacters);

        OrderedMap<String, FrameData> framesMap = GameData.get().getFrameMap();
        tempFrames.clear();
        framesMap.keys().toArray(tempFrames);

        OrderedMap<String, AvatarData> avatarMap = GameData.get().getAvatarMap();
        tempAvatars.clear();
        avatarMap.keys().toArray(tempAvatars);

        String chosenCharacter = MiscUtils.pickRandom(tempCharacters);
        // The avatar is built from the character name, not drawn from the avatar map; character
        // soldier gives soldier_avatar.
        String avatar = chosenCharacter + "_avatar";
        String frame = MiscUtils.pickRandom(tempFrames);

        playerGeneralData.setCharacterName(chosenCharacter);
        playerGeneralData.setAvatarName(avatar);
        playerGeneralData.setFrameName(frame);

        // Runs last, so the power reflects the gear, pets and tactical items injected above.
        result.refreshPower();
    }

    /**
     * Uses only as many pets as PetsManager has slots: 5 template pets with 3 slots fill slots 0
     * to 2. The Pet instances stored are the template's own objects.
     */
    private void injectPets(PlayerMilitaryData opponentMilitaryData, Array<Pet> petsFromSaveData) {
        PetsSaveData petsSaveData = opponentMilitaryData.getPetsSaveData();
        int petsSize = Math.min(petsFromSaveData.size, PetsManager.getMaxSlotsCount());
        for (int i = 0; i < petsSize; i++) {
            Pet pet = petsFromSaveData.get(i);
            petsSaveData.getInventory().add(pet);

            petsSaveData.getCurrentLoadout().putSlot(i, pet.getName());
            petsSaveData.getLookupMap().put(pet.getName(), pet);
        }
    }

    /**
     * Unlike pets and tactical items, gear has no slot cap. Each piece is cloned before the
     * jitter, because applyStatJitter writes stats and would otherwise change the shared template
     * for later bots.
     */
    private void injectMg(PlayerMilitaryData opponentMilitaryData, Array<MilitaryGear> weaponsFromSaveData, OpponentStatJitter opponentStatJitter) {
        MilitaryGearSaveData militaryGearSaveData = opponentMilitaryData.getMilitaryGearSaveData();

        int weaponsSize = weaponsFromSaveData.size;
        for (int i = 0; i < weaponsSize; i++) {
            MilitaryGear gear = cloneGear(weaponsFromSaveData.get(i));
            applyStatJitter(gear, opponentStatJitter);
            militaryGearSaveData.getCurrentLoadout().putSlot(i, gear);

            MilitarySlot weaponSlot = gear.getSlot();
            // When the slot has skins, a random allowed skin replaces the one copied from the
            // template; otherwise the cloned skin stays.
            Array<MilitaryGearSkinData> selectableSkins = getFilteredSkinsForSlot(weaponSlot);
            if (!selectableSkins.isEmpty()) {
                MilitaryGearSkinData skin = selectableSkins.random();
                gear.setSkin(skin.getName());
            }
        }
    }

    /**
     * Capped at TacticalsManager's slot count; as with pets, the items stored are the template's
     * own.
     */
    private void injectTacs(PlayerMilitaryData opponentMilitaryData, Array<TacticalItem> tacsFromSaveData) {
        TacticalSaveData tacticalSaveData = opponentMilitaryData.getTacticalSaveData();
        int tacsSize = Math.min(tacsFromSaveData.size, TacticalsManager.getMaxSlotsCount());
        for (int i = 0; i < tacsSize; i++) {
            TacticalItem tacticalItem = tacsFromSaveData.get(i);
            tacticalSaveData.getInventory().add(tacticalItem);

            tacticalSaveData.getCurrentLoadout().putSlot(i, tacticalItem.getName());
            tacticalSaveData.getLookupMap().put(tacticalItem.getName(), tacticalItem);
        }
    }

    /**
     * Leaves out skins named in the live-fight exclude list.
     */
    private Array<MilitaryGearSkinData> getFilteredSkinsForSlot(MilitarySlot useSlot) {
        OrderedSet<String> excludeList = LiveFightSystem.getConfig().getExcludeSkinsList();

        // Cleared before the early return, so a slot without skins never sees the previous slot's
        // skins.
        skinTemp.clear();

        if (!useSlot.hasSkin()) return skinTemp;

        for (MilitaryGearSkinData skin : GameData.get().getAllSkinsForSlot(useSlot)) {
            if (excludeList.contains(skin.getName())) continue;
            skinTemp.add(skin);
        }

        return skinTemp;
    }

    /**
     * Makes four draws from the common rarity list. Token and auto-consume items are skipped
     * without a retry, and results are keyed by slot ordinal, so a later draw for the same slot
     * replaces an earlier one. A bot can therefore end with fewer than four pieces.
     */
    private void injectPeacefulGears(PlayerPeacefulGearData playerPeacefulGearData) {
        IntMap<ItemSaveData> equippedPeacefulGear = playerPeacefulGearData.getEquippedPeacefulGear();

        Array<PeacefulGearItemData> randomGears = GameData.get().getPeacefulGearGameData().getPeacefulGearRarityMap().get(PeacefulRarity.COMMON);

        for (int i = 0; i < 4; i++) {
            PeacefulGearItemData itemData = randomGears.random();

            if (itemData.isToken() || itemData.isAutoConsume()) {
                continue;
            }

            String itemName = itemData.getName();
            // The second ItemSaveData argument is drawn from 0 to 3 inclusive.
            ItemSaveData itemSaveData = new ItemSaveData(itemName, MathUtils.random(0, 3));

            equippedPeacefulGear.put(itemSaveData.getSlot().ordinal(), itemSaveData);
        }
    }

    /**
     * Draws hp, then atk, then def. Reordering the draws would give the same seed different
     * multipliers.
     */
    private OpponentStatJitter resolveStatJitter(int completedFakeFights, int fakePlayerIndex) {
        Random random = new Random(resolveStatJitterSeed(completedFakeFights, fakePlayerIndex));
        return new OpponentStatJitter(
                resolveStatMultiplier(random),
                resolveStatMultiplier(random),
                resolveStatMultiplier(random)
        );
    }

    private float resolveStatMultiplier(Random random) {
        // Maps nextFloat linearly onto 0.98 to 1.02: 0.5 gives 0.98 + 0.5 * 0.04 = 1.0, and 0.25
        // gives 0.99.
        return STAT_JITTER_MIN + (random.nextFloat() * (STAT_JITTER_MAX - STAT_JITTER_MIN));
    }

    /**
     * Copies rarity, slot, skin, hide flag, level and every stat value, so the clone can be
     * changed without touching the source.
     */
    private MilitaryGear cloneGear(MilitaryGear source) {
        MilitaryGear clone = new MilitaryGear();
        clone.setRarity(source.getRarity());
        clone.setSlot(source.getSlot());
        clone.setSkin(source.getSkin());
        clone.setHideSkin(source.isHideSkin());
        clone.setLevel(source.getLevel());
        for (var entry : source.getStats()) {
            clone.setStat(entry.key, entry.value);
        }
        return clone;
    }

    /**
     * A null jitter, as from createDebugFakePlayer, leaves the stats unchanged. Only HP, ATK and
     * DEF are scaled, each by its own multiplier: ATK 200 with 1.01 becomes 202.
     */
    private void applyStatJitter(MilitaryGear gear, OpponentStatJitter jitter) {
        if (jitter == null) {
            return;
        }
        for (var entry : gear.getStats()) {
            float multiplier;
            if (entry.key == MStat.HP) {
                multiplier = jitter.hpMultiplier;
            } else if (entry.key == MStat.ATK) {
                multiplier = jitter.atkMultiplier;
            } else if (entry.key == MStat.DEF) {
                multiplier = jitter.defMultiplier;
            } else {
                continue;
            }

            gear.setStat(entry.key, entry.value * multiplier);
        }
    }

    // Deterministic seed, so the same bot gets the same jitter for a given fake-fight count
    private long resolveStatJitterSeed(int completedFakeFights, int fakePlayerIndex) {
        // Each bot index moves the seed by 1 and each completed fake fight by 31. With indices 0
        // to 4, no two count and index pairs share a seed.
        return (6252083864264621951L + completedFakeFights) * 31L + fakePlayerIndex;
    }

    /**
     * Immutable set of three multipliers shared by all gear pieces of one bot.
     */
    private static class OpponentStatJitter {
        private final float hpMultiplier;
        private final float atkMultiplier;
        private final float defMultiplier;

        private OpponentStatJitter(float hpMultiplier, float atkMultiplier, float defMultiplier) {
            this.hpMultiplier = hpMultiplier;
            this.atkMultiplier = atkMultiplier;
            this.defMultiplier = defMultiplier;
        }
    }
}
