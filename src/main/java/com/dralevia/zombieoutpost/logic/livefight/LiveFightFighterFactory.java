/*
 * Builds and recycles the fighters of a live fight: player units, pets and drones on the left, and
 * wave enemies on the right. Every fighter comes from one shared pool and takes the next value of
 * one counter for its id. Player units copy skins from the saved loadout. Enemies take skins
 * either from a seeded random pick over the skin catalogue, minus an exclude list, or from their
 * configured equipment. They then get wave stats, an optional anti-stat bonus and a ranged attack
 * multiplier.
 */
package com.dralevia.zombieoutpost.logic.livefight;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.RescueEnemyInfo;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.fight.LiveFightGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.pets.data.PetItemData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveFightFighterFactory {

	private static final Logger log = LoggerFactory.getLogger(LiveFightFighterFactory.class);

	/**
	 * Evaluates to 1.4 and is used as the start position by every left-side spawn, each paired
	 * with a destination of 0.
	 */
	private static final float LEFT_DEST_T = .4f + 1f;

	/**
	 * Incremented by every spawn method, so each fighter from this factory gets a different
	 * counter value in its id, whatever its side or kind.
	 */
	private int nextFighterIndex = 0;

	/**
	 * Reseeded at the start of every getRandomSkins call, so its draws depend only on the wave
	 * hash and index, not on earlier calls.
	 */
	private final RandomXS128 random = new RandomXS128();

	/**
	 * Reused result buffer of getRandomSkins, cleared on each call; callers must copy its entries
	 * before calling again, as spawnRight does with putAll.
	 */
	private final ObjectMap<MilitarySlot, String> tempSkins = new ObjectMap<>();
	private final Array<MilitaryGearSkinData> filteredTemp = new Array<>();



	private final PoolWithBookkeeping<LiveFighter> fighterPool = new PoolWithBookkeeping<>("lf-fighter-pool") {
		@Override
		protected LiveFighter newObject () {
			return new LiveFighter();
		}
	};

	public LiveFighter spawnLeft () {
		LiveFighter fighter = fighterPool.obtain();
		fighter.setId(MiscUtils.append("left_", nextFighterIndex++).toString());
		fighter.setLeft(true);
		fighter.setMelee(true);
		fighter.setTargetable(true);
		fighter.setRanged(true);
		fighter.setDefaultGunId("human_basic");

		fighter.setFighterType(LiveFighter.FighterType.REGULAR);
		fighter.startPosition = LEFT_DEST_T;
		fighter.destination = 0;

		populatePlayerMilitarySkins(fighter);

		return fighter;
	}

	/**
	 * Reads the save on every spawn, so a loadout change shows on the next fighter. Empty slots,
	 * items that hide their skin and slots without skins are skipped, and the fighter's map is not
	 * cleared, so those slots keep any entry it already holds.
	 */
	private void populatePlayerMilitarySkins (LiveFighter fighter) {
		MissionsSaveData missionsSaveData = API.get(SaveData.class).get().getMissionsData();

		String characterSkin = missionsSaveData.getCharacter();
		fighter.setCharSkin(characterSkin);

		ItemLoadoutSaveData<MilitaryGear> loadout = missionsSaveData.getMilitaryGearSaveData().getCurrentLoadout();

		ObjectMap<MilitarySlot, String> militarySkins = fighter.getMilitarySkins();

		for (MilitaryGear item: loadout.getSlots()) {
			if (item == null) continue;

			MilitarySlot slot = item.getSlot();
			if (item.isHideSkin()) continue;
			if (!slot.hasSkin()) continue;

			militarySkins.put(slot, item.getSkin());
		}
	}


	/**
	 * Pets are not targetable and use the pet name as their skin. The pet's ranged-attacker flag
	 * sets exactly one of ranged or melee.
	 */
	public LiveFighter spawnLeftPet (PetItemData pet) {
		LiveFighter fighter = fighterPool.obtain();
		fighter.setId(MiscUtils.append("left_pet_", nextFighterIndex++).toString());
		fighter.setLeft(true);
		fighter.setTargetable(false);
		fighter.setCharSkin(pet.getName());

		fighter.setFighterType(LiveFighter.FighterType.PET);

		fighter.setDefaultGunId("bone");

		if(pet.isRangedAttacker()) {
			fighter.setRanged(true);
			fighter.setMelee(false);
		} else {
			fighter.setMelee(true);
			fighter.setRanged(false);
		}

		fighter.startPosition = LEFT_DEST_T;
		fighter.destination = 0;

		return fighter;
	}


	/**
	 * Drones are not targetable and start with 999999 current HP; no skin, gun id or attack mode
	 * is set here.
	 */
	public LiveFighter spawnLeftDrone () {
		LiveFighter fighter = fighterPool.obtain();
		fighter.setId(MiscUtils.append("left_drone_", nextFighterIndex++).toString());
		fighter.setLeft(true);
		fighter.setTargetable(false);
		fighter.setCurrHp(999999f);

		fighter.setFighterType(LiveFighter.FighterType.DRONE);

		fighter.startPosition = LEFT_DEST_T;
		fighter.destination = 0;

		return fighter;
	}


	/**
	 * Order matters here. The attack mode is chosen first because the id suffix reads isMelee.
	 * Wave stats are written before the anti-stat bonus. ATK is scaled after all stat writes, and
	 * current HP is filled last.
	 */
	public LiveFighter spawnRight(LFightWaveData waveData, float bonusEnemyStat, int waveIndex) {
		LiveFighter fighter = fighterPool.obtain();

		switch (waveData.getType()) {
			case MELEE -> {
				fighter.setMelee(true);
			}
			case RANGED -> {
				fighter.setRanged(true);
			}
			case MIXED -> {
				// Each fighter in a MIXED wave gets one mode at random, with ranged set to the
				// opposite of melee. This draw uses MathUtils, not the seeded generator, so it
				// differs between runs.
				fighter.setMelee(MathUtils.randomBoolean());
				fighter.setRanged(!fighter.isMelee());
			}
		}

		fighter.setId(MiscUtils.append("right_", nextFighterIndex++,
						  (fighter.isMelee() ? "_melee" : "_ranged"))
						  .toString());

		fighter.setFighterType(waveData.getFighterType());
		fighter.setLeft(false);
		fighter.setTargetable(true);
		fighter.setDieAnimOverride(waveData.getDefeatAnim());

		fighter.setDefaultGunId("zombie_default");

		fighter.setVisualScale(waveData.getVisualScale());

		fighter.setCharSkin(waveData.getVisId());

		// The fighter's map is cleared and then filled with a copy, because getRandomSkins returns
		// a buffer that the next call overwrites.
		if (waveData.isRandomiseSkins()) {
			ObjectMap<MilitarySlot, String> randomSkins = getRandomSkins(waveData, waveIndex);
			ObjectMap<MilitarySlot, String> militarySkins = fighter.getMilitarySkins();
			militarySkins.clear();
			militarySkins.putAll(randomSkins);
		} else {
			// Get visual information based on enemyId from the visId of the wave data.

			String enemyId = waveData.getVisId();

			RescueEnemyInfo enemyVisualData = GameData.get().getRescueGameData().getEnemyVisualData(enemyId);


			if (enemyVisualData != null) {
				ObjectMap<MilitarySlot, MilitaryGear> equipment = enemyVisualData.getEquipment();

				ObjectMap<MilitarySlot, String> militarySkins = fighter.getMilitarySkins();

				for (ObjectMap.Entry<MilitarySlot, MilitaryGear> entry: equipment) {
					militarySkins.put(entry.key, entry.value.getSkin());
				}
			}
		}


		LiveFightGameData lfConfig = LiveFightSystem.getConfig();

		// Inject stats
		for (ObjectFloatMap.Entry<MStat> entry: waveData.getStats()) {
			fighter.setStat(entry.key, entry.value);
		}

		// Runs after the wave stats, so the bonus is the last value written for each anti-stat.
		injectEnemyAntiStats(fighter, bonusEnemyStat);

		fighter.setStat(MStat.INTENSITY, lfConfig.getUnitIntensity());

		// ranged enemies get their attack scaled by the configured multiplier
		float enemyBonusAtk = fighter.isMelee() ? 1 : lfConfig.getOpponentRangedMul();
		// For example, raw ATK 10 with a ranged multiplier of 1.5 gives 15, while melee fighters
		// keep 10. The max with 0 stops a negative product from becoming a negative attack.
		float currentAtk = fighter.getRawStat(MStat.ATK);
		fighter.setStat(MStat.ATK, Math.max(0, currentAtk * enemyBonusAtk));
		fighter.setStat(MStat.MOVE_SPEED, 1f);

		// Done after every stat write so the fighter starts at the max HP read from its final
		// stats.
		fighter.setCurrHp(fighter.getMaxHp());

		return fighter;
	}

	/**
	 * Picks one skin per slot: the melee slot if the wave is melee, the weapon slot if it is
	 * ranged, and the head slot always. A slot whose filtered list is empty gets no entry.
	 */
	public ObjectMap<MilitarySlot, String> getRandomSkins (LFightWaveData waveData, int waveIndex) {
		tempSkins.clear();

		ObjectMap<MilitarySlot, String> returnMap = tempSkins;

		// The same hash and index always give the same skins; for example, hash 100 and index 2
		// give seed 162. Draws run in melee, weapon, head order, so reordering them changes which
		// skins a seed yields.
		long seed = waveData.getWaveHash() + (waveIndex * 31L);
		random.setSeed(seed);

		if (waveData.isMelee()) {
			Array<MilitaryGearSkinData> skins = getFilteredSkinsForSlot(MilitarySlot.MELEE);
			if (skins.size > 0) {
				MilitaryGearSkinData skin = skins.get( random.nextInt(skins.size) );
				if (skin != null) {
					returnMap.put(MilitarySlot.MELEE, skin.getName());
				}
			}
		}

		if (waveData.isRanged()) {
			Array<MilitaryGearSkinData> skins = getFilteredSkinsForSlot(MilitarySlot.WEAPON);
			if (skins.size > 0) {
				MilitaryGearSkinData skin = skins.get( random.nextInt(skins.size) );
				if (skin != null) {
					returnMap.put(MilitarySlot.WEAPON, skin.getName());
				}
			}
		}


		Array<MilitaryGearSkinData> skins = getFilteredSkinsForSlot(MilitarySlot.HEAD);
		if (skins.size > 0) {
			MilitaryGearSkinData skin = skins.get( random.nextInt(skins.size) );
			if (skin != null) {
				returnMap.put(MilitarySlot.HEAD, skin.getName());
			}
		}


		return returnMap;
	}


	/**
	 * Returns the slot's catalogue skins, minus names on the configured exclude list, in catalogue
	 * order. The result is the shared filteredTemp buffer, which the next call overwrites.
	 */
	private Array<MilitaryGearSkinData> getFilteredSkinsForSlot (MilitarySlot slot) {

		OrderedSet<String> exclude = LiveFightSystem.getConfig().getExcludeSkinsList();

		Array<MilitaryGearSkinData> templateSkins = GameData.get().getAllSkinsForSlot(slot);

		filteredTemp.clear();

		for (MilitaryGearSkinData data : templateSkins) {
			if (exclude.contains(data.getName())) {
				continue;
			}
			filteredTemp.add(data);
		}

		return filteredTemp;
	}

	private void injectEnemyAntiStats(LiveFighter enemy, float bonusEnemyStat) {
		// A bonus of zero or less leaves every anti-stat at its wave value.
		if (bonusEnemyStat <= 0) return;

		// buff enemies in all anti-stats
		for (MStat antiStat : MStat.getAntiStats()) {
			enemy.setStat(antiStat, bonusEnemyStat);
		}
	}


	public void freeFighter (LiveFighter fighter) {
		fighterPool.free(fighter);
	}
}
