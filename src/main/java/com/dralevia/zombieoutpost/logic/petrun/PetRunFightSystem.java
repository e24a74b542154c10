/*
 * Builds and owns the pet-run fight together with its world, view, audio controller and time-scale
 * setting. The constructor registers for engine events and forwards the fight's victory and defeat
 * to PetRunSystem. The world, view and audio controller are created only when core data is ready,
 * so startFight depends on that event having fired. startFight turns the chosen pets into left
 * fighters, with stats derived from the player's live-fight stats and pet bonuses. It then queues
 * one enemy wave per level wave, starts the fight and opens the fighting page.
 */
package com.dralevia.zombieoutpost.logic.petrun;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.utils.formula.Formula;
import com.dralevia.zombieoutpost.data.petrun.PetRunGameData;
import com.dralevia.zombieoutpost.game.gamelogic.fights.PetRunSystem;
import com.dralevia.zombieoutpost.logic.fight.FightTimeScaleController;
import com.dralevia.zombieoutpost.logic.fight.FighterStats;
import com.dralevia.zombieoutpost.logic.fight.MissionModeFighterFactory;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.petrun.event.IPetRunFightListener;
import com.dralevia.zombieoutpost.logic.worlds.PetRunWorld;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetFamilyData;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.petrun.PetRunFightingPage;

public class PetRunFightSystem implements EventListener {

	private PetRunViewController viewController;

	private PetRunAudioController audioController;

	private PetRunWorld world;

	private final FightTimeScaleController timeScaleController = new FightTimeScaleController();

	private final MissionModeFighterFactory fighterFactory = new MissionModeFighterFactory();

	private PetRunFight fight;

	/**
	 * Static and never reset, so pet fighter ids stay distinct across every fight in the process:
	 * pet_0, pet_1, and so on.
	 */
	private static int nextFighterIndex = 0;

	public PetRunViewController getViewController () {
		return viewController;
	}

	public PetRunAudioController getAudioController () {
		return audioController;
	}

	public PetRunWorld getWorld () {
		return world;
	}

	public PetRunFight getFight () {
		return fight;
	}

	/**
	 * Enemy skins, picked cyclically by getIndexedEnemyString.
	 */
	private static final String[] ZOMBIE_PET_SKINS = {"zombie-pets/zombiebear", "zombie-pets/zombiebird",
		"zombie-pets/zombieboar", "zombie-pets/zombiecat", "zombie-pets/zombiedog",
		"zombie-pets/zombiemouse", "zombie-pets/zombiemutated", "zombie-pets/zombietiger",
		"zombie-pets/zombiewolf", "zombie-pets/zombieyak"};

	public PetRunFightSystem () {
		API.get(EventModule.class).registerEventListener(this);
		fight = new PetRunFight();
		// This listener is attached before the view and audio listeners that are added in
		// onCoreDataReady.
		fight.addListener(new IPetRunFightListener() {
			@Override public void onVictory () {
				API.get(PetRunSystem.class).onVictory();
			}

			@Override public void onDefeat () {
				API.get(PetRunSystem.class).onDefeat();
			}
		});
	}

	@EventHandler
	public void onCoreDataReady (CoreDataReadyEvent event) {
		// The world is created first because both the UI layer and the view controller are built
		// around it.
		world = new PetRunWorld();
		viewController = new PetRunViewController(world, new PetRunUILayer(world));
		audioController = new PetRunAudioController();

		fight.setWorld(world);
		fight.addListener(viewController);
		fight.addListener(audioController);
	}

	public void startFight (Array<Pet> leftPets) {
		// Each guard returns without touching the fight, the world or the time scale: no pets, no
		// current level, or a level with no waves.
		if (leftPets == null || leftPets.isEmpty()) {
			return;
		}
		PetRunGameData.PetRunLevelData currentLevel = PetRunSystem.getCurrentLevelData();
		if (currentLevel == null) {
			return;
		}
		if (currentLevel.getWaves().isEmpty()) {
			return;
		}

		// Each new fight starts at time scale 2. The fight is reset to IDLE, which start requires,
		// before the world is cleared.
		timeScaleController.setTimeScale(2.0f);
		fight.reset();

		world.clearAll();

		// The player's stats are read once and shared by every pet's stat calculation.
		FighterStats playerTotalStats = FightBalanceFormulas.obtainPlayerLiveFightStats();
		for (int i = 0; i < leftPets.size; i++) {
			LiveFighter leftFighter = createLeftPetFighter(leftPets.get(i), i, playerTotalStats);
			fight.addLeft(leftFighter);
		}

		// One skin, chosen from the win count, is used for every enemy in every wave; with 12 wins
		// it is entry 2, zombieboar.
		String enemySkin = getIndexedEnemyString(PetRunSystem.getWinCount(), 0);
		for (LFightWaveData waveData : currentLevel.getWaves()) {
			Array<LiveFighter> wave = new Array<>();
			// Each level wave becomes its own queued array in level order, with enemiesAmount
			// fighters spawned by the factory from that wave's data.
			for (int i = 0; i < waveData.getEnemiesAmount(); i++) {
				LiveFighter rightFighter = fighterFactory.spawnRight(waveData, i);
				rightFighter.setCharSkin(enemySkin);
				rightFighter.setFighterType(LiveFighter.FighterType.PET);
				wave.add(rightFighter);
			}
			fight.queueRight(wave);
		}

		fight.start();

		// The button is refreshed after the time scale was forced to 2, so it shows the new value.
		viewController.getUiLayer().updateTimeScaleButton(getTimeScale());

		PageManager.show(PetRunFightingPage.class);
	}

	/**
	 * Starts from the pet's own pet-run stat map, then overwrites HP, ATK and DEF with formula
	 * results. Because put runs after putAll, those three always come from the formula even if the
	 * map has them.
	 */
	public ObjectFloatMap<MStat> generatePetRunFightData(Pet pet, FighterStats playerBaseStats, PetsSaveData PetsSaveData) {
		ObjectFloatMap<MStat> finalData = new ObjectFloatMap<>();

		// Both bonuses are computed once and applied to all three main stats.
		float synergyBonus = PetsManager.getOverallOwnedBonus(PetsSaveData);
		float fullCollectionBonus = PetsManager.getOwnedStatBonus(pet);

		float finalPlayerHp = getPlayerMainStatForPetRun(playerBaseStats, MStat.HP, synergyBonus, fullCollectionBonus);
		float finalPlayerAtk = getPlayerMainStatForPetRun(playerBaseStats, MStat.ATK, synergyBonus, fullCollectionBonus);
		float finalPlayerDef = getPlayerMainStatForPetRun(playerBaseStats, MStat.DEF, synergyBonus, fullCollectionBonus);

		finalData.putAll(pet.getData().getPetRunStatMap());

		finalData.put(MStat.HP, calculatePetRunStat(pet.getData(), MStat.HP, finalPlayerHp));
		finalData.put(MStat.ATK, calculatePetRunStat(pet.getData(), MStat.ATK, finalPlayerAtk));
		finalData.put(MStat.DEF, calculatePetRunStat(pet.getData(), MStat.DEF, finalPlayerDef));

		return finalData;
	}

	/**
	 * Scales the player's base stat by its multiplier stat and the two bonuses, with missing
	 * entries counting as 0. Example: HP 1000, HP_MUL 0.5, synergy 0.1 and collection 0.2 give
	 * 1000 * (1 + 0.5 - 0.1 + 0.2) = 1600.
	 */
	private static float getPlayerMainStatForPetRun (FighterStats playerBaseStats, MStat mStat, float synergyBonus, float fullCollectionBonus) {
		ObjectFloatMap<MStat> playerDataMap = playerBaseStats.getRawStats();
		float statValue = playerDataMap.get(mStat, 0);
		float pct = playerDataMap.get(getMulStat(mStat), 0);
		return statValue * (1 + pct - synergyBonus + fullCollectionBonus);
	}

	/**
	 * Maps each main stat to its multiplier stat; any stat other than HP, ATK or DEF throws
	 * IllegalArgumentException.
	 */
	private static MStat getMulStat (MStat mStat) {
		return switch (mStat) {
		case HP -> MStat.HP_MUL;
		case ATK -> MStat.ATK_MUL;
		case DEF -> MStat.DEF_MUL;
		default -> throw new IllegalArgumentException("unsupported pet-run main stat: " + mStat);
		};
	}

	/**
	 * Evaluates the configured stat formula with base set to the player-derived value and spec_f
	 * set to the pet family's factor for this stat. Both variables are set on every call before
	 * evaluation.
	 */
	public static float calculatePetRunStat (PetItemData petData, MStat mStat, float _base) {
		Formula statFormula = PetsManager.getConfig().getStatFormula();
		String type = petData.getFamily();

		PetFamilyData petFamily = PetsManager.getConfig().getFamilyData(type);

		statFormula.setVariable("base", _base);
		statFormula.setVariable("spec_f", petFamily.getSpecFactor(mStat));


		return statFormula.evaluateToFloat();
	}

	private LiveFighter createLeftPetFighter (Pet pet, int index, FighterStats buffedStats) {
		PetItemData petData = pet.getData();
		LiveFighter fighter = new LiveFighter();
		fighter.setId("pet_" + nextFighterIndex++);
		fighter.setLeft(true);
		fighter.setTargetable(true);
		String assetName = petData.getName();
		fighter.setCharSkin(assetName);
		fighter.setFighterType(LiveFighter.FighterType.PET);

		// Ranged and melee are set as opposites, so each pet is exactly one of the two.
		if (petData.isRangedAttacker()) {
			fighter.setRanged(true);
			fighter.setMelee(false);
		} else {
			fighter.setMelee(true);
			fighter.setRanged(false);
		}

		ObjectFloatMap<MStat> statMap = generatePetRunFightData(pet, buffedStats, PetsManager.getSaveData());

		fighter.getRawStatMap().setFrom(statMap);

		// Move speed and intensity are set after the stat map is copied in, so they override any
		// values it carried. Intensity grows by 0.3 per team slot.
		final float moveSpeed = 2.0f;
		fighter.setStat(MStat.MOVE_SPEED, moveSpeed);

		fighter.setStat(MStat.INTENSITY, 1.2f + index * 0.3f);

		// The final map is copied only after all raw stats are set. Current HP is filled
		// afterwards so the fighter starts at full health.
		fighter.getFinalStatMap().setFrom(fighter.getRawStatMap());
		fighter.setCurrHp(fighter.getMaxHp());
		// Pets start at 6.6 and walk to 0 during the breakout.
		fighter.startPosition = 6.6f;
		fighter.destination = 0.0f;
		return fighter;
	}

	public static String getIndexedEnemyString (int additiveIndex) {
		return getIndexedEnemyString(PetRunSystem.getWinCount(), additiveIndex);
	}

	/**
	 * Picks a skin by wrapping the summed index around the 10-entry table. Example: index 12 plus
	 * 3 gives 15 % 10 = 5, zombiemouse.
	 */
	public static String getIndexedEnemyString (int index, int additiveIndex) {
		return ZOMBIE_PET_SKINS[(index + additiveIndex) % ZOMBIE_PET_SKINS.length];
	}

	public float getTimeScale () {
		return timeScaleController.getTimeScale();
	}

	public void cycleTimeScale () {
		timeScaleController.cycleTimeScale();
	}

	/**
	 * Reads the time scale through PetRunSystem's fight system rather than through this instance.
	 * PetRunFight and PetRunUILayer both scale their deltas with it.
	 */
	public static float getDeltaScale () {
		return API.get(PetRunSystem.class).getFightSystem().getTimeScale();
	}
}
