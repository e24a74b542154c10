/*
 * Manages the player's mission cosmetics and the stat helpers around them. Unlock methods add a
 * name to a set in SaveData, save, and fire an unlock event. Equip methods store the choice, save,
 * push it through RemoteSaveDataManager, and fire a change event. The safeRemove methods fall back
 * to a default when the removed item was equipped. A registered EventModule listener adds default
 * unlocks whenever save data loads. Static helpers combine, rank and format stats, compare power
 * through FightBalanceFormulas to advise on gear, and map league indices to locations and stars.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.auth.SaveDataLoaded;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinGroupData;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.events.missions.AvatarUnlockEvent;
import com.dralevia.zombieoutpost.events.missions.CharacterUnlockEvent;
import com.dralevia.zombieoutpost.events.missions.FrameUnlockEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerAvatarChangedEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerCharacterChangedEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerFrameChangedEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerTitleChangedEvent;
import com.dralevia.zombieoutpost.events.missions.TitleUnlockEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.managers.ShovelUpgradeManager;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;

import java.util.Comparator;
import java.util.Iterator;

import lombok.NonNull;

public class MissionsManager implements EventListener {

	/**
	 * Shared list holding one pair per MStat value, built on first use. getOrderedStatArray
	 * refills and re-sorts it on every call, so the next call overwrites an array that was
	 * returned earlier.
	 */
	private static Array<StatValuePair> statArray;
	/**
	 * Minimum share of current power a gear change must move before a swap or drop is advised,
	 * e.g. 3% of 10000 power is 300.
	 */
	private static final float POWER_DIFFERENCE_RECOMMENDATION_THRESHOLD = 0.03f;
	private static final String VIP_FRAME_NAME = "vip-aura_frame";


	/**
	 * Mutable holder of one stat and its value; its natural order puts larger values first.
	 */
	public static class StatValuePair implements Comparable<StatValuePair> {
		MStat stat;
		float value;

		public void setStat(MStat stat) {
			this.stat = stat;
		}

		public void setValue(float value) {
			this.value = value;
		}

		public MStat getStat() {
			return stat;
		}

		public float getValue() {
			return value;
		}

		@Override
		public int compareTo(@NonNull StatValuePair other) {
			// The arguments are reversed so that sorting yields descending values.
			return Float.compare(other.value, this.value);
		}
	}

	/**
	 * Orders by value, largest first. Values are scaled by 1000 and the difference is cast to int,
	 * so values 0.0004 apart give 0 and compare as equal.
	 */
	private static Comparator<StatValuePair> statComparator = new Comparator<StatValuePair>() {
		@Override public int compare(StatValuePair o1, StatValuePair o2) {
			return (int)(o2.value * 1000 - o1.value * 1000);
		}
	};

	private final ShovelUpgradeManager shovelUpgradeManager;

	/**
	 * Scratch list reused by the instance getSummedCharacterStats; it is cleared at the start of
	 * each call.
	 */
	private final Array<CharacterData> tempCharacterArray = new Array<>();

	/**
	 * In-memory flags set and read by callers; this class never changes them itself and does not
	 * save them.
	 */
	private boolean newSkin;

	private boolean skinDrop;

	public MissionsManager() {
		this.shovelUpgradeManager = new ShovelUpgradeManager();

		// Registering lets onSaveDataLoaded receive SaveDataLoaded events.
		EventModule module = API.get(EventModule.class);
		module.registerEventListener(this);
	}

	public ShovelUpgradeManager getShovelUpgradeManager() {
		return shovelUpgradeManager;
	}


	public boolean isNewSkin() {
		return newSkin;
	}

	public void setNewSkin(boolean newSkin) {
		this.newSkin = newSkin;
	}

	public boolean isSkinDrop() {
		return skinDrop;
	}

	public void setSkinDrop(boolean skinDrop) {
		this.skinDrop = skinDrop;
	}

	public static long calculatePower() {
		return FightBalanceFormulas.calculatePower();
	}

	public static long calculatePower(ObjectFloatMap<MStat> stats) {
		return FightBalanceFormulas.calculatePower(stats);
	}

	public static long calculatePower(IFightData fightData) {
		return FightBalanceFormulas.calculatePower(fightData);
	}

	/**
	 * Buckets the shovel upgrade time of a level into a skip duration in seconds. Under 1 minute
	 * gives 5 minutes, under 2 gives 10, under 4 gives 15, under 8 gives 30, and anything longer
	 * gives an hour; e.g. an upgrade time of 90 seconds returns 600.
	 */
	public static int getSkipTime(int level) {
		int timeSeconds = MissionBalance.getShovelUpgradeTime(level);

		if (timeSeconds < 60) return 5 * 60;
		if (timeSeconds < 60 * 2) return 10 * 60;
		if (timeSeconds < 60 * 4) return 15 * 60;
		if (timeSeconds < 60 * 8) return 30 * 60;
		return 60 * 60;
	}


	/**
	 * Handles different scenarios of acquiring a character.
	 */
	public void unlockCharacter(String characterName) {
		// An invalid name returns at once, with nothing saved, granted or fired.
		if (GameData.isCharacterInvalid(characterName)) return;
		API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getUnlockedCharacters().add(characterName);
		CharacterData data = GameData.get().getCharacterMap().get(characterName);
		// A character with a payload also grants it as a reward; the completion callback does
		// nothing.
		if (data.getPayload() != null) {
			API.get(TransactionManager.class).grantReward(data.getPayload(), () -> {
			});
		}

		// Saves after the name is added and the reward requested, then syncs the owned-character
		// list remotely.
		API.get(SaveData.class).save();

		RemoteSaveDataManager.updateUserOwnedCharacters();
		// Limited characters also update their shop purchase limit through the game auth.
		if (data.isLimited()) {
			((EngineGameAdapter) Gdx.app.getApplicationListener()).getGameAuthStateMachine()
					.getGameAuth().updateShopItemLimit(characterName);
		}
		// Each character also unlocks its matching avatar, which saves and fires its own event
		// before the character event fires.
		unlockAvatar(GameData.getAvatarNameFromCharacterName(characterName));

		CharacterUnlockEvent.fire(characterName);
	}

	/**
	 * Stores the name as given, saves, syncs it remotely, then fires the change event so listeners
	 * read the saved value.
	 */
	public void equipCharacter(String characterName) {
		SaveData saveData = API.get(SaveData.class);
		saveData.get().getMissionsData().getMissionGlobalPlayerData().setCharacter(characterName);
		saveData.save();

		RemoteSaveDataManager.updateUserCharacter();

		API.get(EventModule.class).quickFire(PlayerCharacterChangedEvent.class);
	}

	public void unlockTitle(String title) {
		// Unlike characters, titles are not synced remotely on unlock; only equipping pushes the
		// title.
		if (GameData.isTitleInvalid(title)) return;
		API.get(SaveData.class).get().getMissionsData().getUnlockedTitles().add(title);
		API.get(SaveData.class).save();

		TitleUnlockEvent.fire(title);
	}

	public void equipTitle(String title) {
		SaveData saveData = API.get(SaveData.class);
		saveData.get().getMissionsData().getMissionGlobalPlayerData().setTitle(title);
		saveData.save();

		RemoteSaveDataManager.updateUserTitle();

		API.get(EventModule.class).quickFire(PlayerTitleChangedEvent.class);
	}

	public void unlockFrame(String frame) {
		if (GameData.isFrameInvalid(frame)) return;
		API.get(SaveData.class).get().getMissionsData().getUnlockedFrames().add(frame);
		API.get(SaveData.class).save();

		FrameUnlockEvent.fire(frame);
	}

	/**
	 * Runs on every save load. The sets ignore names already present, so repeated loads add
	 * nothing new, and nothing is saved here.
	 */
	@EventHandler
	public void onSaveDataLoaded(SaveDataLoaded event) {
		SaveData saveData = API.get(SaveData.class);
		MissionsSaveData data = saveData.get().getMissionsData();

		data.getUnlockedAvatars().add("mason_avatar");

		ObjectSet<String> frames = data.getUnlockedFrames();
		// The VIP frame is only added while the account is VIP; this handler never removes it.
		if(saveData.getUniversalAccount().getPurchaseInfo().isVip()) {
			frames.add(VIP_FRAME_NAME);
		}
		frames.add("basic_frame");

		OrderedSet<String> characters = data.getUnlockedCharacters();
		characters.add("mason");
		characters.add("glen");
		characters.add("ayita");
		characters.add("cassidy");
	}

	public void equipFrame(String frame) {
		SaveData saveData = API.get(SaveData.class);
		saveData.get().getMissionsData().getMissionGlobalPlayerData().setFrame(frame);
		saveData.save();

		RemoteSaveDataManager.updateUserFrame();

		API.get(EventModule.class).quickFire(PlayerFrameChangedEvent.class);
	}

	public void unlockAvatar(String avatarName) {
		if (GameData.isAvatarInvalid(avatarName)) return;
		API.get(SaveData.class).get().getMissionsData().getUnlockedAvatars().add(avatarName);
		API.get(SaveData.class).save();

		AvatarUnlockEvent.fire(avatarName);
	}

	/**
	 * Removes an unlocked frame. If it was the equipped one, basic_frame is equipped instead,
	 * which saves and syncs again.
	 */
	public void safeRemoveFrame(String frame) {
		if (frame == null) {
			System.err.println("Trying to remove null value");
			return;
		}
		MissionsSaveData data = API.get(SaveData.class).get().getMissionsData();
		data.getUnlockedFrames().remove(frame);
		MissionGlobalPlayerData missionGlobalPlayerData = data.getMissionGlobalPlayerData();
		API.get(SaveData.class).save();

		// Without player data there is no equipped frame to reset.
		if (missionGlobalPlayerData == null) {
			return;
		}

		// Calling equals on the removed name, which is non-null, also covers an equipped frame
		// that is null.
		if (frame.equals(missionGlobalPlayerData.getFrame())) {
			equipFrame("basic_frame");
		}
	}

	/**
	 * Works like safeRemoveFrame, but an equipped title that is removed is replaced by null,
	 * leaving no title equipped.
	 */
	public void safeRemoveTitle(String title) {
		if (title == null) {
			System.err.println("Trying to remove null value");
			return;
		}
		MissionsSaveData data = API.get(SaveData.class).get().getMissionsData();
		data.getUnlockedTitles().remove(title);
		API.get(SaveData.class).save();
		MissionGlobalPlayerData missionGlobalPlayerData = data.getMissionGlobalPlayerData();

		if (missionGlobalPlayerData == null) {
			return;
		}

		if (title.equals(missionGlobalPlayerData.getTitle())) {
			equipTitle(null);
		}
	}

	public void safeRemoveAvatar(String avatar) {
		if (avatar == null) {
			System.err.println("Trying to remove null value");
			return;
		}
		MissionsSaveData data = API.get(SaveData.class).get().getMissionsData();
		data.getUnlockedAvatars().remove(avatar);
		API.get(SaveData.class).save();
		MissionGlobalPlayerData missionGlobalPlayerData = data.getMissionGlobalPlayerData();

		if (missionGlobalPlayerData == null) {
			return;
		}

		if (avatar.equals(missionGlobalPlayerData.getAvatar())) {
			// Falls back to mason_avatar, which onSaveDataLoaded always unlocks.
			equipAvatar("mason_avatar");
		}
	}

	public void equipAvatar(String avatarName) {
		SaveData saveData = API.get(SaveData.class);
		saveData.get().getMissionsData().getMissionGlobalPlayerData().setAvatar(avatarName);
		saveData.save();

		RemoteSaveDataManager.updateUserAvatar();

		API.get(EventModule.class).quickFire(PlayerAvatarChangedEvent.class);
	}


	/**
	 * Gets a default skin for the militarySlot
	 */
	public static String getDefaultSkinForSlot(MilitarySlot slot) {
		// Scans every gear skin in map order and returns the first TIER_E skin for the slot, or
		// null when none matches.
		Object[] values = GameData.get().getMilitaryGearSkinsMap().values().toArray().toArray();
		for (Object value : values) {
			MilitaryGearSkinData militaryGearSkinData = (MilitaryGearSkinData) value;
			if (militaryGearSkinData.getMilitarySlot() == slot && militaryGearSkinData.getTier() == MilitaryGearSkinTier.TIER_E) {
				return militaryGearSkinData.getName();
			}
		}
		return null;
	}

	/**
	 * Adds each stat up across the characters, starting a missing stat at 0 and skipping
	 * characters with no owned-stat map; e.g. ATK 5 and ATK 3 give ATK 8.
	 */
	public static ObjectFloatMap<MStat> getSummedCharacterStats(Array<CharacterData> characters) {
		ObjectFloatMap<MStat> sums = new ObjectFloatMap<>();
		for (CharacterData character : characters) {
			ObjectFloatMap<MStat> tmpStatMap = character.getOwnedStatsMap();
			if (tmpStatMap == null) {
				continue;
			}
			for (ObjectFloatMap.Entry<MStat> entry : tmpStatMap) {
				sums.getAndIncrement(entry.key, 0, entry.value);
			}
		}
		return sums;
	}

	/**
	 * Looks the names up in the mission character map, skips unknown names, then sums through the
	 * static overload.
	 */
	public ObjectFloatMap<MStat> getSummedCharacterStats(Iterable<String> characters) {

		tempCharacterArray.clear();
		OrderedMap<String, CharacterData> missionCharacterMap = GameData.get().getMissionCharacterMap();
		for (String character : characters) {
			CharacterData characterData = missionCharacterMap.get(character);
			if (characterData == null) continue;

			tempCharacterArray.add(characterData);
		}

		return getSummedCharacterStats(tempCharacterArray);
	}

	/**
	 * Returns the stat bonuses for each stat, including the multipliers
	 */
	public static OrderedMap<MStat, Float> getSummedAndBonusStats(MilitaryGearSkinGroupData groupData) {
		// The set-item result always holds ATK and HP, so the unboxing get below finds a value for
		// both.
		OrderedMap<MStat, Float> combinedStats = getSummedSetItemStats(groupData);


		ObjectFloatMap<MStat> passiveStats = groupData.getPassiveStats();
		for (ObjectFloatMap.Entry<MStat> passive : passiveStats) {
			// ATK and HP are percent bonuses that compound rather than add: a set ATK of 32 with a
			// passive of 50 gives (1.32 × 1.5 − 1) × 100 = 98.
			if (passive.key == MStat.ATK || passive.key == MStat.HP) {
				float tmpValue = combinedStats.get(passive.key);
				tmpValue = (tmpValue / 100 + 1) * (1 + passive.value / 100);
				tmpValue = (tmpValue - 1) * 100;
				combinedStats.put(passive.key, tmpValue);
			} else {
				// Other passives add to the set value, starting from 0.
				combinedStats.put(passive.key, combinedStats.get(passive.key, 0f) + passive.value);
			}
		}
		return combinedStats;
	}


	/**
	 * Sums skin stats across the set, except HP and ATK, whose percent values multiply; e.g. skins
	 * with ATK 10 and 20 give 1.1 × 1.2 = 1.32, stored as 32.
	 */
	public static OrderedMap<MStat, Float> getSummedSetItemStats(MilitaryGearSkinGroupData groupData) {
		OrderedMap<MStat, Float> combinedStats = new OrderedMap<>();

		float HPM = 1f;
		float ATKM = 1f;

		Array<MilitaryGearSkinData> skins = groupData.getSkins();
		for (MilitaryGearSkinData skin : skins) {
			ObjectFloatMap<MStat> stats = skin.getStatsMap();
			for (ObjectFloatMap.Entry<MStat> stat : stats) {
				if (stat.key == MStat.HP) {
					HPM *= stat.value / 100f + 1f;
					continue;
				}
				if (stat.key == MStat.ATK) {
					ATKM *= stat.value / 100f + 1f;
					continue;
				}
				combinedStats.put(stat.key, combinedStats.get(stat.key, 0f) + stat.value);
			}
		}

		ATKM = (ATKM - 1f) * 100f;
		HPM = (HPM - 1f) * 100f;

		// ATK and HP are always written, as 0 when no skin has them.
		combinedStats.put(MStat.ATK, ATKM);
		combinedStats.put(MStat.HP, HPM);
		return combinedStats;
	}


	public static String formatStatValue(MStat stat, float value) {
		return formatStatValue(stat, value, false);
	}

	public static String formatStatValue(MStat stat, float value, boolean p) {
		if (stat.isPercentageStat()) {
			return formatPercent(value, p);
		} else {
			// Non-percentage values are truncated to int before abbreviation, so 1.9 becomes 1.
			return MiscUtils.numberToAbbreviation((int) value, p).toString();
		}
	}

	public static String formatPercent(float value, boolean p) {
		return formatPercent(value, true, p);
	}

	public static String formatPercent(float value) {
		return formatPercent(value, true, false);
	}

	public static String formatPercent(float value, boolean addPersent, boolean p) {
		return MiscUtils.formatPercent(value, addPersent, p);
	}

	public static MStat getBestStat(ObjectFloatMap<MStat> statMap) {
		return getBestStat(statMap, false);
	}

	public static MStat getBestAntiStat(ObjectFloatMap<MStat> statMap) {
		return getBestStat(statMap, true);
	}


	/**
	 * Fills the shared array with each stat's value from the map, counting missing stats as 0 and
	 * zeroing stats outside the given type. A null type keeps all stats.
	 */
	public static Array<StatValuePair> getOrderedStatArray(ObjectFloatMap<MStat> statMap, MStat.StatType type) {
		if (statArray == null) {
			MStat[] values = MStat.values();
			statArray = new Array<>();
			for (MStat value : values) {
				StatValuePair pair = new StatValuePair();
				pair.setStat(value);
				pair.setValue(0f);
				statArray.add(pair);
			}
		}

		for (StatValuePair pair : statArray) {
			if (type != null && pair.stat.getStatType() != type) {
				pair.setValue(0f);
			} else {
				float val = statMap.get(pair.stat, 0f);
				pair.setValue(val);
			}
		}
		// Sorting in place reorders the one shared array seen by every caller.
		statArray.sort(statComparator);

		return statArray;
	}

	/**
	 * Looks only at anti stats when negative is set, otherwise at misc stats. It returns null if
	 * the top value is 0 or tied with the second, so only a single clear leader is returned.
	 */
	public static MStat getBestStat(ObjectFloatMap<MStat> statMap, boolean negative) {
		MStat.StatType type = negative ? MStat.StatType.ANTI_STAT : MStat.StatType.MISC_STAT;

		Array<StatValuePair> pairs = getOrderedStatArray(statMap, type);

		StatValuePair first = pairs.first();
		StatValuePair second = pairs.get(1);

		if (first.value == 0) return null;
		if (first.value == second.value) return null;
		return first.stat;
	}

	/**
	 * Returns true as soon as any stat is not a main stat; an empty stat map gives false.
	 */
	public static boolean hasNonMainStats(MilitaryGear gear) {
		ObjectFloatMap<MStat> stats = gear.getStats();
		for (ObjectFloatMap.Entry<MStat> statValue : stats) {
			if (statValue.key.getStatType() != MStat.StatType.MAIN_STAT) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Advises a swap only when it raises power by more than 3% of current power: at 10000 power,
	 * +400 is 0.04 and qualifies, while +300 does not. With zero current power the ratio is 0, so
	 * it returns false.
	 */
	public static boolean isRecommendedToSwap(MilitaryGear militaryGear, MilitaryGear militaryGear1) {
		long myPower = FightBalanceFormulas.calculatePower();
		long differencePower = getPowerDifference(militaryGear, militaryGear1);
		double relativePowerDifference = myPower == 0L ? 0.0D : Math.abs((double) differencePower) / (double) myPower;
		return differencePower > 0L && relativePowerDifference > POWER_DIFFERENCE_RECOMMENDATION_THRESHOLD;
	}

	/**
	 * Mirrors isRecommendedToSwap for losses: a change costing more than 3% of current power, e.g.
	 * −400 at 10000, returns true.
	 */
	public static boolean isRecommendedToDrop(MilitaryGear militaryGear, MilitaryGear militaryGear1) {
		long myPower = FightBalanceFormulas.calculatePower();
		long differencePower = getPowerDifference(militaryGear, militaryGear1);
		double relativePowerDifference = myPower == 0L ? 0.0D : Math.abs((double) differencePower) / (double) myPower;
		return differencePower < 0L && relativePowerDifference > POWER_DIFFERENCE_RECOMMENDATION_THRESHOLD;
	}

	/**
	 * Power after the swap, computed from both gears' stats, minus current power; positive means a
	 * gain. A null gear is passed as null stats.
	 */
	public static long getPowerDifference(MilitaryGear militaryGear, MilitaryGear militaryGear1) {
		long myPower = FightBalanceFormulas.calculatePower();
		long swappedPower = FightBalanceFormulas.calculatePowerWithItemSwap(militaryGear == null ? null : militaryGear.getStats(), militaryGear1 != null ? militaryGear1.getStats() : null);
		return swappedPower - myPower;
	}

	/**
	 * Finds the highest rarity of this slot's gear across all loadouts. It returns null if the
	 * slot, the loadouts or their list is null, or the list is empty. If loadouts exist but none
	 * holds gear with a rarity in the slot, it returns rarity number 0.
	 */
	public static MilitaryRarity getHighestRarityThroughLoadouts(MilitarySlot militarySlot) {
		SaveData saveData = API.get(SaveData.class);
		ItemLoadoutCollectionSaveData<MilitaryGear> loadouts = saveData.get().getMissionsData().getMilitaryGearSaveData().getLoadouts();

		MilitaryRarity max = null;

		if (militarySlot != null && loadouts != null) {
			Array<ItemLoadoutSaveData<MilitaryGear>> collections = loadouts.getLoadouts();

			if (collections != null && !collections.isEmpty()) {

				for (ItemLoadoutSaveData<MilitaryGear> collection : collections) {

					if (collection == null) continue;

					// Loadout slots are indexed by the MilitarySlot ordinal.
					MilitaryGear militaryGear = collection.getSlot(militarySlot.ordinal());
					if (militaryGear == null) continue;

					MilitaryRarity rarity = militaryGear.getRarity();
					if (rarity == null) continue;

					if (max == null || rarity.getRarityNumber() > max.getRarityNumber()) {
						max = rarity;
					}
				}

				if (max == null) {
					max = MilitaryRarity.fromNumber(0);
				}
			}
		}

		return max;
	}

	public static class Leagues {

		/**
		 * Each location spans this many league indices, one per star.
		 */
		public static final int MAX_STARS_COUNT = 3;

		/**
		 * Enum values cached once and indexed by location number.
		 */
		public static final LeaguesData[] LEAGUES = LeaguesData.values();

		public enum LeaguesData {
			FOLSOM_YARD(I18NKeys.FOLSOM_YARD.getKey(), "prison", "Prefab_folsom-yard", "arena-crowd"),
			DESERT(I18NKeys.DESERTED_AREAN.getKey(), "desert", "Prefab_desert", "arena-desert"),
			SEVERSKIY(I18NKeys.SEVERSKIY.getKey(), "snow", "Prefab_severskiy", "arena-snow"),
			USSC(I18NKeys.USSC.getKey(), "volcano", "Prefab_ussc", "arena-volcano"),
			LAST_SENTINEL(I18NKeys.LAST_SENTINEL.getKey(), "japan", "Prefab_last-sentinel", "arena-japan"),
			TIMELINE_R4(I18NKeys.TIMELINE_R4.getKey(), "nuclear", "Prefab_timeline-r4", "arena-nuclear");

			private final String title;
			private final String leaderboardAnimation;
			private final String sceneName;
			private final String leagueChangeAnimationName;

			public String getTitle() {
				return title;
			}

			public String getLeaderboardAnimation() {
				return leaderboardAnimation;
			}

			public String getSceneName() {
				return sceneName;
			}

			public String getLeagueChangeAnimationName() {
				return leagueChangeAnimationName;
			}

			LeaguesData(String title, String leaderboardAnimation, String sceneName, String leagueChangeAnimationName) {

				this.title = title;
				this.leaderboardAnimation = leaderboardAnimation;
				this.sceneName = sceneName;
				this.leagueChangeAnimationName = leagueChangeAnimationName;
			}

			/**
			 * Three league indices share one location: index 7 gives location 7 / 3 = 2, which is
			 * SEVERSKIY, with 7 % 3 + 1 = 2 stars.
			 */
			public static LeaguesData getLeagueLocation(int leagueIndex) {
				return LEAGUES[getLeagueLocationIndex(leagueIndex)];
			}

			public static int getLeagueLocationIndex(int leagueIndex) {
				return leagueIndex / MAX_STARS_COUNT;
			}

			public static int getStarsCount(int leagueIndex) {
				return leagueIndex % MAX_STARS_COUNT + 1;
			}

			/**
			 * Last valid league index, taken from the league count in the arena reward data.
			 */
			public static int getMaxLeaguesIndex() {
				return GameData.get().getArenaRewardsData().getLeaguesCount() - 1;
			}
		}

		public static String getLeagueNameKey(int league) {
			return LeaguesData.getLeagueLocation(league).title;
		}

		public static String getLeagueAnimationName(int league) {
			return LeaguesData.getLeagueLocation(league).leaderboardAnimation;
		}

		public static String getLeagueChangeAnimationName(int league) {
			return LeaguesData.getLeagueLocation(league).leagueChangeAnimationName;
		}
	}

	/**
	 * Names the two shovel parts, each with a lowercase string key.
	 */
	public enum ShovelType {
		HANDLE("handle"),
		BLADE("blade");

		private final String name;

		public String getName() {
			return name;
		}

		ShovelType(String name) {

			this.name = name;
		}
	}
}
