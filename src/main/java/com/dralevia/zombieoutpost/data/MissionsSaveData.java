/*
 * Holds a player's saved mission-mode progress: currencies, nested save sections, unlock sets,
 * counters and the queue of auto-looted skins. Two counters are kept twice, as plain ints that get
 * serialized and as transient ProtectedLong values used while the game runs. postRead copies the
 * ints into the protected values after loading, and preWrite copies them back before saving. The
 * constructor seeds the default avatars and frame, and initEmpty resets progress fields for a new
 * player. Unlocking a skin fires events and can signal that a whole skin set has been collected.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.protectedint.ProtectedLong;
import com.dralevia.zombieoutpost.data.arena.shop.ArenaShopSaveData;
import com.dralevia.zombieoutpost.data.books.BooksSaveData;
import com.dralevia.zombieoutpost.data.drones.DronesSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.save.MilitaryGearSaveData;
import com.dralevia.zombieoutpost.data.missions.save.TacticalSaveData;
import com.dralevia.zombieoutpost.events.SkinsSetCollectedEvent;
import com.dralevia.zombieoutpost.events.missions.SkinUnlockedEvent;
import com.dralevia.zombieoutpost.farm.data.FarmSaveData;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;
import com.dralevia.zombieoutpost.specialization.data.SpecializationSaveData;

public class MissionsSaveData {

	/**
	 * Default ids; the constructor adds the frame and avatar to their unlock sets.
	 */
	public final static String DEFAULT_FRAME = "basic_frame";
	public final static String DEFAULT_AVATAR = "mason_avatar";
	public final static String DEFAULT_CHARACTER = "mason";

	private CustomCurrencyBank bank = new CustomCurrencyBank();

	private ArenaShopSaveData arenaShopSaveData = new ArenaShopSaveData();

	private MilitaryGearSaveData militaryGearSaveData = new MilitaryGearSaveData();

	private DronesSaveData dronesSaveData = new DronesSaveData();

	private final TacticalSaveData tacticalSaveData = new TacticalSaveData();

	private final BooksSaveData booksSaveData = new BooksSaveData();

	private final PetsSaveData petsSaveData = new PetsSaveData();

	private final FarmSaveData farmSaveData = new FarmSaveData();

	private final SpecializationSaveData specsSaveData = new SpecializationSaveData();

	private int shovelLevel;
	private int shovelLevelForSkin;

	/**
	 * Null until initEmpty or the setter assigns it; getCharacter dereferences it without a check.
	 */
	private MissionGlobalPlayerData missionGlobalPlayerData;

	private int lootsUsed;
	private int militarySkinDropThresholdPassAmount;
	/**
	 * In this class it is assigned only by initEmpty, which sets it to 5; there is no setter.
	 */
	private int unlockedPetSlots;
	private float xp;

	private final ObjectSet<String> unlockedTitles = new ObjectSet<>();

	private final ObjectSet<String> unlockedFrames = new ObjectSet<>();

	private OrderedSet<String> unlockedCharacters = new OrderedSet<>();

	private OrderedSet<String> unlockedAvatars = new OrderedSet<>();

	private OrderedSet<String> unlockedMilitaryGearSkins = new OrderedSet<>();

	/**
	 * Serialized mirror of militaryGearSkinDropValue; it is current only after preWrite or
	 * setNewMilitaryGearSkinDropCounter.
	 */
	private int newMilitaryGearSkinDropCounter;

	/**
	 * Transient, so it is not written out; postRead fills it from newMilitaryGearSkinDropCounter,
	 * and the drop counter getter reads only this copy.
	 */
	private transient ProtectedLong militaryGearSkinDropValue = new ProtectedLong();

	private FamePointsSaveData famePointsSaveData = new FamePointsSaveData();

	/**
	 * Maps each queued auto-loot skin to true if it was queued as a new unlock, or false if it was
	 * queued only as a duplicate.
	 */
	private final ObjectMap<String, Boolean> skinsQueue = new ObjectMap<>();

	/**
	 * Number of duplicate drops per skin since the last clearAutoLootSkinQueue.
	 */
	private final ObjectIntMap<String> skinDuplicateQueueCounts = new ObjectIntMap<>();

	private int skipTimeCooldownAmount;

	@Deprecated
	private int winsCount;

	private boolean firstGuaranteedRarityLootDropGiven;

	private String getLatestSeenLogBattleID;

	private long highestPowerReached;

	/**
	 * Serialized mirror of petDrawCountValue, kept in step only through postRead and preWrite.
	 */
	private int petDrawCountTillGuaranteedRarity;

	private final transient ProtectedLong petDrawCountValue = new ProtectedLong();

	private final Array<MilitaryGear> dropQueue = new Array<>();

	/**
	 * Purchase counters keyed by an int offer key; initEmpty replaces the whole map with an empty
	 * one.
	 */
	private IntMap<ShovelOfferPurchaseData> shovelOfferData = new IntMap<>();

	public int getShovelLevel() {
		return shovelLevel;
	}

	public void setShovelLevel(int shovelLevel) {
		this.shovelLevel = shovelLevel;
	}

	public int getShovelLevelForSkin() {
		return shovelLevelForSkin;
	}

	public void setShovelLevelForSkin(int shovelLevelForSkin) {
		this.shovelLevelForSkin = shovelLevelForSkin;
	}

	public int getLootsUsed() {
		return lootsUsed;
	}

	public void setLootsUsed(int lootsUsed) {
		this.lootsUsed = lootsUsed;
	}

	public int getMilitarySkinDropThresholdPassAmount() {
		return militarySkinDropThresholdPassAmount;
	}

	public void setMilitarySkinDropThresholdPassAmount(int militarySkinDropThresholdPassAmount) {
		this.militarySkinDropThresholdPassAmount = militarySkinDropThresholdPassAmount;
	}

	public int getUnlockedPetSlots() {
		return unlockedPetSlots;
	}

	public float getXp() {
		return xp;
	}

	public void setXp(float xp) {
		this.xp = xp;
	}

	/**
	 * Seeds four starter avatars in insertion order, with DEFAULT_AVATAR first, and the default
	 * frame; DEFAULT_CHARACTER is not added to unlockedCharacters here.
	 */
	public MissionsSaveData () {
		unlockedAvatars.add(DEFAULT_AVATAR);
		unlockedAvatars.add("glen_avatar");
		unlockedAvatars.add("ayita_avatar");
		unlockedAvatars.add("cassidy_avatar");

		unlockedFrames.add(DEFAULT_FRAME);
	}

	public CustomCurrencyBank getBank() {
		return bank;
	}

	public ArenaShopSaveData getArenaShopSaveData() {
		return arenaShopSaveData;
	}

	public MissionGlobalPlayerData getMissionGlobalPlayerData() {
		return missionGlobalPlayerData;
	}

	public void setMissionGlobalPlayerData(MissionGlobalPlayerData missionGlobalPlayerData) {
		this.missionGlobalPlayerData = missionGlobalPlayerData;
	}

	public MilitaryGearSaveData getMilitaryGearSaveData() {
		return militaryGearSaveData;
	}

	public DronesSaveData getDronesSaveData() {
		return dronesSaveData;
	}

	public TacticalSaveData getTacticalSaveData() {
		return tacticalSaveData;
	}

	public BooksSaveData getBooksSaveData() {
		return booksSaveData;
	}

	public PetsSaveData getPetsSaveData() {
		return petsSaveData;
	}

	public FarmSaveData getFarmSaveData() {
		return farmSaveData;
	}

	public SpecializationSaveData getSpecsSaveData() {
		return specsSaveData;
	}
	public ObjectSet<String> getUnlockedTitles() {
		return unlockedTitles;
	}

	public ObjectSet<String> getUnlockedFrames() {
		return unlockedFrames;
	}

	public OrderedSet<String> getUnlockedCharacters() {
		return unlockedCharacters;
	}

	public OrderedSet<String> getUnlockedAvatars() {
		return unlockedAvatars;
	}

	public void setUnlockedAvatars(OrderedSet<String> unlockedAvatars) {
		this.unlockedAvatars = unlockedAvatars;
	}

	public OrderedSet<String> getUnlockedMilitaryGearSkins() {
		return unlockedMilitaryGearSkins;
	}

	public void setUnlockedMilitaryGearSkins(OrderedSet<String> unlockedMilitaryGearSkins) {
		this.unlockedMilitaryGearSkins = unlockedMilitaryGearSkins;
	}

	public ProtectedLong getMilitaryGearSkinDropValue() {
		return militaryGearSkinDropValue;
	}

	public FamePointsSaveData getFamePointsSaveData() {
		return famePointsSaveData;
	}

	public void setFamePointsSaveData(FamePointsSaveData famePointsSaveData) {
		this.famePointsSaveData = famePointsSaveData;
	}

	public ObjectMap<String, Boolean> getSkinsQueue() {
		return skinsQueue;
	}

	public ObjectIntMap<String> getSkinDuplicateQueueCounts() {
		return skinDuplicateQueueCounts;
	}

	public int getSkipTimeCooldownAmount() {
		return skipTimeCooldownAmount;
	}

	public void setSkipTimeCooldownAmount(int skipTimeCooldownAmount) {
		this.skipTimeCooldownAmount = skipTimeCooldownAmount;
	}

	@Deprecated
	public int getWinsCount() {
		return winsCount;
	}

	public boolean isFirstGuaranteedRarityLootDropGiven() {
		return firstGuaranteedRarityLootDropGiven;
	}

	public void setFirstGuaranteedRarityLootDropGiven(boolean firstGuaranteedRarityLootDropGiven) {
		this.firstGuaranteedRarityLootDropGiven = firstGuaranteedRarityLootDropGiven;
	}

	public String getGetLatestSeenLogBattleID() {
		return getLatestSeenLogBattleID;
	}

	public void setGetLatestSeenLogBattleID(String getLatestSeenLogBattleID) {
		this.getLatestSeenLogBattleID = getLatestSeenLogBattleID;
	}

	public long getHighestPowerReached() {
		return highestPowerReached;
	}

	public void setHighestPowerReached(long highestPowerReached) {
		this.highestPowerReached = highestPowerReached;
	}

	public Array<MilitaryGear> getDropQueue() {
		return dropQueue;
	}

	public IntMap<ShovelOfferPurchaseData> getShovelOfferData() {
		return shovelOfferData;
	}

	/**
	 * Resets the loot and skin-threshold counters, grants 5 pet slots and creates fresh global
	 * player data, gear data and shovel offer map. It leaves xp, the unlock sets and the protected
	 * counters untouched.
	 */
	public void initEmpty () {
		this.lootsUsed = 0;
		this.militarySkinDropThresholdPassAmount = 0;
		this.unlockedPetSlots = 5;
		this.missionGlobalPlayerData = new MissionGlobalPlayerData();
		this.firstGuaranteedRarityLootDropGiven = false;
		this.militaryGearSaveData = new MilitaryGearSaveData();
		this.shovelOfferData = new IntMap<>();
	}
	/**
	 * No level is stored; it is derived from total xp each time through FightBalanceFormulas.
	 */
	public float getLevel () {
		return FightBalanceFormulas.getLevelFromTotalXp(this.xp);
	}

	/**
	 * Stores the total xp needed for the level, so the level is kept only as xp.
	 */
	public void setLevel(float level) {
		this.setXp(FightBalanceFormulas.getTotalXpRequiredToReachLevel(level));
	}

	/**
	 * Returns whether the id was new. SkinUnlockedEvent fires either way, and if the skin belongs
	 * to a group whose reported unlocked count equals its skin count, SkinsSetCollectedEvent fires
	 * for that group too. A skin with no group skips the set check.
	 */
	public boolean addUnlockedMilitaryGearSkins (String id) {
		boolean added = unlockedMilitaryGearSkins.add(id);

		// Looked up after the add, so the group's unlocked count is read once this skin is already
		// in the set.
		MilitaryGearSkinGroupData groupData = GameData.get().getMilitaryGearSkinGroupBySkin(id);

		SkinUnlockedEvent.fire(id);

		if (groupData == null) {
			return added;
		}

		int unlockedCount = groupData.getUnlockedCount();
		int totalCount = groupData.getSkins().size;
		String groupId = groupData.getName();

		if (unlockedCount == totalCount) {
			SkinsSetCollectedEvent.fire(groupId);
		}

		return added;
	}

	/**
	 * Writes both copies so they agree at once, without waiting for preWrite.
	 */
	public void setNewMilitaryGearSkinDropCounter (int amount) {
		this.militaryGearSkinDropValue.set(amount);
		this.newMilitaryGearSkinDropCounter = amount;
	}

	/**
	 * Reads the protected copy; the plain int can be stale between saves.
	 */
	public int getNewMilitaryGearSkinDropCounter () {
		return this.militaryGearSkinDropValue.getAsInt();
	}

	/**
	 * Must run after deserialization; otherwise the transient counters keep their initial state
	 * and ignore the loaded values.
	 */
	public void postRead () {
		this.petDrawCountValue.set(this.petDrawCountTillGuaranteedRarity);
		this.militaryGearSkinDropValue.set(this.newMilitaryGearSkinDropCounter);
	}

	/**
	 * Must run before serialization so the saved ints reflect changes made through the protected
	 * values.
	 */
	public void preWrite () {
		this.petDrawCountTillGuaranteedRarity = this.petDrawCountValue.getAsInt();
		this.newMilitaryGearSkinDropCounter = this.militaryGearSkinDropValue.getAsInt();
	}

	public String getCharacter () {
		return this.getMissionGlobalPlayerData().getCharacter();
	}

	/**
	 * Returns the same set as unlockedMilitaryGearSkins, typed as ObjectSet.
	 */
	public ObjectSet<String> getSkinventory () {
		return unlockedMilitaryGearSkins;
	}

	/**
	 * A null skin is ignored; otherwise the skin is marked true, which overwrites an earlier
	 * duplicate-only false.
	 */
	public void queueAutoLootUnlockedSkin (String skin) {
		if (skin == null) {
			return;
		}
		this.skinsQueue.put(skin, true);
	}

	/**
	 * For example, two duplicate drops of skin "a" with no unlock queued leave skinsQueue a=false
	 * and a count of 2. If "a" was already queued as true, it stays true and only the count rises.
	 */
	public void queueAutoLootDuplicateSkin (String skin) {
		if (skin == null) {
			return;
		}
		if (!this.skinsQueue.containsKey(skin)) {
			this.skinsQueue.put(skin, false);
		}
		int amount = this.skinDuplicateQueueCounts.get(skin, 0);
		amount++;
		this.skinDuplicateQueueCounts.put(skin, amount);
	}

	/**
	 * Clears both collections together so the queue and the duplicate counts stay aligned.
	 */
	public void clearAutoLootSkinQueue () {
		this.skinsQueue.clear();
		this.skinDuplicateQueueCounts.clear();
	}

	/**
	 * Purchase count for one shovel offer: increment adds one and reset sets it back to zero.
	 */
	public static class ShovelOfferPurchaseData {
		private int boughtAmount;

		public int getBoughtAmount() {
			return boughtAmount;
		}

		public void reset() {
			this.boughtAmount = 0;
		}

		public void increment() {
			this.boughtAmount++;
		}
	}
}
