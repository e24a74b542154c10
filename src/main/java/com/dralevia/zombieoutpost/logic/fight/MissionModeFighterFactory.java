/*
 * Builds LiveFighter instances for mission fights: the player's fighter from saved fight data,
 * pets and drones for an owner, and enemies from wave data. Each builder sets identity, side and
 * role flags, writes stats, then copies the raw stat map into the final stat map. Most builders
 * then set current HP to max HP. One counter per factory numbers player, drone and enemy ids
 * across calls. Random enemy skins come from a generator that is reseeded from the wave hash and
 * the enemy number, so equal inputs select the same list indices.
 */
package com.dralevia.zombieoutpost.logic.fight;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.RescueEnemyInfo;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.drones.DronesSaveData;
import com.dralevia.zombieoutpost.data.fight.LiveFightGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.data.missions.save.MilitaryGearSaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

public class MissionModeFighterFactory {

    /**
     * Grows by one for each player, drone and enemy id, so ids of one kind from the same factory
     * do not repeat.
     */
    private int nextFighterIndex;

    /**
     * Reseeded on every getRandomSkins call, so its picks depend only on that seed and never on
     * earlier calls.
     */
    private final RandomXS128 random = new RandomXS128();
    /**
     * Map returned by getRandomSkins and overwritten on every call; spawnRight copies it straight
     * into the enemy's own map.
     */
    private final ObjectMap<MilitarySlot, String> tempSkins = new ObjectMap<>();
    /**
     * List returned by getFilteredSkinsForSlot and cleared on every call, which is why
     * getRandomSkins finishes its pick from one slot before asking for the next.
     */
    private final Array<MilitaryGearSkinData> filteredTemp = new Array<>();

    /**
     * Builds the player as a left, targetable fighter that does both melee and ranged, starts at
     * 2.5 and moves toward 0; the id takes the next counter value, for example player_0.
     */
    public LiveFighter createHumanFighter(IFightData fightData) {
        LiveFighter fighter = new LiveFighter();

        fighter.setId("player_" + (nextFighterIndex++));
        fighter.setTargetable(true);
        fighter.setUsername(fightData.getUsername());
        fighter.setLeft(true);
        fighter.setFighterType(LiveFighter.FighterType.REGULAR);
        fighter.setMelee(true);
        fighter.setRanged(true);
        fighter.setDefaultGunId("human_basic");
        fighter.setFightData(fightData);

        fighter.startPosition = 2.5f;
        fighter.destination = 0f;

        fighter.setCharSkin(fightData.getCharacter());
        populateMilitarySkins(fighter, fightData.getMilitaryGearSaveData());


        // The stats object is passed to FightBalanceFormulas.free only after its values have been
        // copied into the raw map.
        FighterStats stats = FightBalanceFormulas.obtainLiveFightStats(fightData);
        fighter.getRawStatMap().setFrom(stats);

        // Mission-fights specific.
        fighter.setStat(MStat.MOVE_SPEED, 1f);

        var conf = LiveFightSystem.getConfig();
        fighter.setStat(MStat.INTENSITY, conf.getPlayerIntensity());

        fighter.setStat(MStat.TACTICAL_DMG_MUL, 1f);

        FightBalanceFormulas.free(stats);

        // This copy runs after every override, so the final map also holds the fixed move speed,
        // the intensity and the tactical multiplier.
        fighter.getFinalStatMap().setFrom(fighter.getRawStatMap());

        // Full health is read only after the final map has been filled.
        fighter.setCurrHp(fighter.getMaxHp());

        return fighter;
    }

    /**
     * Copies the skin names of the current loadout into the fighter's map. Empty slots, gear that
     * hides its skin, and slots without skins are skipped. Entries for other slots are left
     * untouched.
     */
    private void populateMilitarySkins(LiveFighter fighter, MilitaryGearSaveData militaryGearsData) {
        ItemLoadoutSaveData<MilitaryGear> loadout = militaryGearsData.getCurrentLoadout();

        ObjectMap<MilitarySlot, String> liveFighterMap = fighter.getMilitarySkins();

        for (MilitaryGear gearData : loadout.getSlots()) {
            if (gearData == null) continue;
            MilitarySlot slot = gearData.getSlot();
            if (gearData.isHideSkin()) continue;
            if (!slot.hasSkin()) continue;

            liveFighterMap.put(slot, gearData.getSkin());
        }
    }

    /**
     * Each pet is added to the same side as its owner.
     */
    public void injectPlayerPetsFromSaveData(AQueuedFight<?, ?> fight, LiveFighter owner, PetsSaveData petsSaveData) {
        Array<LiveFighter> pets = createPetsFromSaveData(owner, petsSaveData);

        for (LiveFighter pet : pets) {
            if (owner.isLeft()) {
                fight.addLeft(pet);
            } else {
                fight.addRight(pet);
            }
        }
    }

    /**
     * Returns a new list, which is empty when the save data is null. The pet index counts only
     * pets that were actually built, so slots [a, null, b] give indices 0 and 1.
     */
    public Array<LiveFighter> createPetsFromSaveData(LiveFighter owner, PetsSaveData petsSaveData) {
        Array<LiveFighter> out = new Array<>();

        if (petsSaveData == null) return out;

        var loadout = petsSaveData.getCurrentLoadout();

        int petIndex = 0;
        for (String petId : loadout.getSlots()) {
            if (petId == null) continue;

            PetItemData petData = PetsManager.getItemData(petId);
            if (petData == null) continue;

            out.add(createPlayerPetFighter(petData, petIndex++, owner));
        }

        return out;
    }

    /**
     * Pets cannot be targeted and get HP 99999; the id joins the owner id, "_pet_" and the index,
     * so each pet of one owner has its own id.
     */
    private LiveFighter createPlayerPetFighter(PetItemData petData, int petIndex, LiveFighter owner) {
        LiveFighter pet = new LiveFighter();

        pet.setId(MiscUtils.append(owner.getId(), "_pet_", petIndex).toString());
        pet.setOwnerId(owner.getId());
        pet.setLeft(true);
        pet.setTargetable(false);
        pet.setCharSkin(petData.getName());
        pet.setFighterType(LiveFighter.FighterType.PET);
        pet.setDefaultGunId("bone");
        if (petData.isRangedAttacker()) {
            pet.setRanged(true);
            pet.setMelee(false);
        } else {
            pet.setMelee(true);
            pet.setRanged(false);
        }

        var conf = LiveFightSystem.getConfig();
        float petAtkMul = conf.getPetAtkMul();
        float petHitSpd = conf.getPetHitSpd();

        // Example: an owner raw ATK of 100 with a pet multiplier of 0.5 gives the pet an ATK of
        // 50.
        float rawAtk = owner.getRawStat(MStat.ATK);
        float scaledAtk = rawAtk * petAtkMul;

        // each further pet gets a slightly higher intensity
        float intensity = petHitSpd + petIndex * 0.2f;

        pet.setStat(MStat.ATK, scaledAtk);
        pet.setStat(MStat.HP, 99999f);

        // With petHitSpd 1.0, pets 0, 1 and 2 get intensities 1.0, 1.2 and 1.4.
        pet.setStat(MStat.INTENSITY, intensity);
        pet.setStat(MStat.MOVE_SPEED, owner.getRawStat(MStat.MOVE_SPEED));

        pet.setStat(MStat.TACTICAL_DMG_MUL, 1f);

        pet.getFinalStatMap().setFrom(pet.getRawStatMap());
        pet.setCurrHp(pet.getMaxHp());

        // Pets start and aim at the owner's positions, so these must be set on the owner before
        // the pet is built.
        pet.startPosition = owner.startPosition;
        pet.destination = owner.destination;

        return pet;
    }

    /**
     * Returns without adding anything when there is no save data or no owned part. Otherwise it
     * adds one untargetable drone with 999999 current HP to the owner's side; unlike createDrone,
     * it does not set an owner id.
     */
    public void injectDroneFromSaveData(AQueuedFight<?, ?> fight, LiveFighter owner, DronesSaveData dronesSaveData) {
        if (dronesSaveData == null || dronesSaveData.getOwnedPartCount() <= 0) {
            return;
        }

        LiveFighter drone = new LiveFighter();
        drone.setId(MiscUtils.append(owner.getId(), "_drone_", (nextFighterIndex++)).toString());
        drone.setLeft(true);
        drone.setTargetable(false);
        drone.setCurrHp(999999f);

        drone.setFighterType(LiveFighter.FighterType.DRONE);

        drone.setStat(MStat.MOVE_SPEED, 1f);

        drone.startPosition = owner.startPosition;
        drone.destination = owner.destination;

        drone.getFinalStatMap().setFrom(drone.getRawStatMap());

        if (owner.isLeft()) {
            fight.addLeft(drone);
        } else {
            fight.addRight(drone);
        }
    }

    /**
     * Builds the same drone as injectDroneFromSaveData and records the owner id, but adds it to no
     * fight and checks no save data.
     */
    public LiveFighter createDrone(LiveFighter owner) {
        LiveFighter drone = new LiveFighter();
        drone.setId(MiscUtils.append(owner.getId(), "_drone_", (nextFighterIndex++)).toString());
        drone.setLeft(true);
        drone.setOwnerId(owner.getId());
        drone.setTargetable(false);
        drone.setCurrHp(999999f);

        drone.setFighterType(LiveFighter.FighterType.DRONE);

        drone.setStat(MStat.MOVE_SPEED, 1f);

        drone.startPosition = owner.startPosition;
        drone.destination = owner.destination;

        drone.getFinalStatMap().setFrom(drone.getRawStatMap());
        return drone;
    }

    /**
     * Builds one right-side enemy from a wave entry; enemyNumber both spreads start positions and
     * seeds the random skins.
     */
    public LiveFighter spawnRight(LFightWaveData enemyData, int enemyNumber) {
        LiveFighter enemy = new LiveFighter();

        // MIXED flips one coin, so exactly one role is set. Any other type leaves both roles
        // false, which gives the enemy the "_ranged" id suffix and the ranged attack multiplier.
        switch (enemyData.getType()) {
            case MELEE -> enemy.setMelee(true);
            case RANGED -> enemy.setRanged(true);
            case MIXED -> {
                enemy.setMelee(MathUtils.randomBoolean());
                enemy.setRanged(!enemy.isMelee());
            }
            default -> {
            }
        }

        enemy.setId(MiscUtils.append("right_", (nextFighterIndex++), enemy.isMelee() ? "_melee" : "_ranged").toString());
        enemy.setFighterType(enemyData.getFighterType());
        enemy.setLeft(false);
        enemy.setTargetable(true);
        enemy.setDieAnimOverride(enemyData.getDefeatAnim());
        enemy.setDefaultGunId("zombie_default");
        enemy.setVisualScale(enemyData.getVisualScale());

        enemy.setCharSkin(enemyData.getVisId());

        // Random skins replace the enemy's whole skin map. Otherwise skins come from the visual
        // data for visId, and nothing is set when that id is unknown.
        if (enemyData.isRandomiseSkins()) {
            // Generate random skins (based on wave/fighter hash).
            ObjectMap<MilitarySlot, String> randomSkins = getRandomSkins(enemyData, enemyNumber);

            ObjectMap<MilitarySlot, String> skins = enemy.getMilitarySkins();
            skins.clear();
            skins.putAll(randomSkins);
        } else {
            String visId = enemyData.getVisId();
            RescueEnemyInfo enemyInfo = GameData.get().getRescueGameData().getEnemyVisualData(visId);
            if (enemyInfo != null) {
                ObjectMap<MilitarySlot, MilitaryGear> bundleEquipment = enemyInfo.getEquipment();

                ObjectMap<MilitarySlot, String> skins = enemy.getMilitarySkins();
                for (ObjectMap.Entry<MilitarySlot, MilitaryGear> equipmentEntry: bundleEquipment) {
                    skins.put(equipmentEntry.key, equipmentEntry.value.getSkin());
                }
            }
        }

        LiveFightGameData conf = LiveFightSystem.getConfig();

        // Wave stats are written first, so the intensity, ATK, move speed and tactical multiplier
        // written below replace any wave values for those stats.
        for (ObjectFloatMap.Entry<MStat> confStatEntry : enemyData.getStats()) {
            enemy.setStat(confStatEntry.key, confStatEntry.value);
        }

        enemy.setStat(MStat.INTENSITY, conf.getUnitIntensity());

        // Example: a ranged enemy with ATK 40 and a ranged multiplier of 0.75 gets 30, while a
        // melee enemy keeps 40; the result is never below 0.
        float mul = enemy.isMelee() ? 1f : conf.getOpponentRangedMul();
        float rawAtk = enemy.getRawStat(MStat.ATK);
        enemy.setStat(MStat.ATK, Math.max(0f, rawAtk * mul));

        enemy.setStat(MStat.MOVE_SPEED, 1f);
        enemy.setStat(MStat.TACTICAL_DMG_MUL, 1f);

        // Enemy 0 always starts at 5. Enemy n starts somewhere between 5 + 0.2n and 5 + 0.6n, with
        // the step rolled anew for each enemy, so neighbouring enemies' ranges overlap.
        enemy.startPosition = 5f + enemyNumber * (MathUtils.random(0.2f, 0.6f));
        // The destination follows the wave entry's isRanged: ranged entries stop at 2.5 and the
        // rest walk to 0.
        enemy.destination = enemyData.isRanged() ? 2.5f : 0f;

        enemy.getFinalStatMap().setFrom(enemy.getRawStatMap());
        enemy.setCurrHp(enemy.getMaxHp());

        return enemy;
    }


    /**
     * Generates pseudo-random skins for enemies based on wave/fighter seed.
     *
     * @param enemyData   parsed wave fighter entry (determines melee/ranged)
     * @param enemyNumber index of fighter in wave (used to vary RNG)
     */
    public ObjectMap<MilitarySlot, String> getRandomSkins(LFightWaveData enemyData, int enemyNumber) {
        tempSkins.clear();

        // Example: wave hash 1000 and enemy 2 give seed 1062.
        long seed = enemyData.getWaveHash() + (long) enemyNumber * 31L;
        random.setSeed(seed);

        // Picks run in a fixed order (melee, weapon, head) and each pick uses one nextInt, so
        // adding or reordering a slot changes the skins of every later slot for the same seed.
        if (enemyData.isMelee()) {
            Array<MilitaryGearSkinData> filteredSkinsForSlot = getFilteredSkinsForSlot(MilitarySlot.MELEE);
            if (filteredSkinsForSlot.size > 0) {
                int index = random.nextInt(filteredSkinsForSlot.size);
                MilitaryGearSkinData skinData = filteredSkinsForSlot.get(index);
                if (skinData != null) {
                    tempSkins.put(MilitarySlot.MELEE, skinData.getName());
                }
            }
        }

        if (enemyData.isRanged()) {
            Array<MilitaryGearSkinData> filteredSkinsForSlot = getFilteredSkinsForSlot(MilitarySlot.WEAPON);
            if (filteredSkinsForSlot.size > 0) {
                int index = random.nextInt(filteredSkinsForSlot.size);
                MilitaryGearSkinData skinData = filteredSkinsForSlot.get(index);
                if (skinData != null) {
                    tempSkins.put(MilitarySlot.WEAPON, skinData.getName());
                }
            }
        }

        // Every enemy gets a head pick, whatever its role.
        Array<MilitaryGearSkinData> filteredSkinsForSlot = getFilteredSkinsForSlot(MilitarySlot.HEAD);
        if (filteredSkinsForSlot.size > 0) {
            int index = random.nextInt(filteredSkinsForSlot.size);
            MilitaryGearSkinData skinData = filteredSkinsForSlot.get(index);
            if (skinData != null) {
                tempSkins.put(MilitarySlot.HEAD, skinData.getName());
            }
        }

        return tempSkins;
    }

    /**
     * Returns the shared list of the slot's skins minus the names in the config's exclude list.
     * The list is empty for a slot without skins, so callers must use it before the next call.
     */
    private Array<MilitaryGearSkinData> getFilteredSkinsForSlot(MilitarySlot slot) {
        OrderedSet<String> excludeSkinsList = LiveFightSystem.getConfig().getExcludeSkinsList();
        filteredTemp.clear();

        if (!slot.hasSkin()) return filteredTemp;

        for (MilitaryGearSkinData skinData : GameData.get().getAllSkinsForSlot(slot)) {
            if (excludeSkinsList.contains(skinData.getName())) {
                continue;
            }

            filteredTemp.add(skinData);
        }

        return filteredTemp;
    }
}
