/*
 * Decides which skin a looted piece of military gear carries, records skin unlocks and duplicates,
 * and answers questions about owned, equipped and full-set skins and the bonuses they give.
 * Rolling keeps state: rollSkin compares a drop counter in the missions save with a threshold that
 * grows each time it is passed. It then resets the counter and records whether the threshold was
 * hit, which wasLastSkinRollReachedThreshold reads back. checkNewSkinDrop takes a rolled id and
 * either unlocks it or optionally salvages the duplicate into tier coins. The static queries read
 * the shared save data and game data through API and GameData.
 */
package com.dralevia.zombieoutpost.logic.loot;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MilitaryGearDummySkinData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinGroupData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.data.missions.save.MilitaryGearSaveData;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.events.SkinGetEvent;
import com.dralevia.zombieoutpost.logic.SpecialSkinLootManager;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SkinManager {

	private static final Logger log = LoggerFactory.getLogger(SkinManager.class);

	/**
	 * One-shot skin id that the next checkForcedSkin call returns and then clears; null means no
	 * skin is forced.
	 */
	private String tutorialForcedSkinId;

	/**
	 * Set by rollSkin only when the drop counter met the threshold, and reset to false at the
	 * start of every rollSkin call.
	 */
	private boolean lastSkinRollReachedThreshold;

	public void setTutorialForcedSkinId (String skinId) {
		tutorialForcedSkinId = skinId;
	}

	/**
	 * Looks the id up in the unlocked-skins set of the current missions save.
	 */
	public static boolean isMilitaryGearSkinUnlocked(String skinId) {
		return API.get(SaveData.class).get().getMissionsData().getUnlockedMilitaryGearSkins().contains(skinId);
	}

	/**
	 * Resolves the skin's slot from game data and compares it with the gear in that slot's ordinal
	 * position of the given loadout; a null id, an unknown skin or an empty slot each give false.
	 */
	public static boolean isMilitaryGearSkinEquipped(String skinID, ItemLoadoutSaveData<MilitaryGear> itemLoadoutSaveData) {
		if (skinID == null) {
			return false;
		}

		MilitaryGearSkinData militaryGearSkin = GameData.get().getSkin(skinID);
		if (militaryGearSkin == null) return false;
		MilitaryGear militaryGear = itemLoadoutSaveData.getSlot(militaryGearSkin.getMilitarySlot().ordinal());

		if (militaryGear == null) {
			return false;
		}

		return skinID.equals(militaryGear.getSkin());
	}

	/**
	 * Same check, made against the loadout currently active in the save.
	 */
	public static boolean isMilitaryGearSkinEquipped(String skinID) {
		return isMilitaryGearSkinEquipped(skinID, API.get(SaveData.class).get().getMissionsData().getMilitaryGearSaveData().getCurrentLoadout());
	}

	/**
	 * True only when getEquippedSkinSet finds one group shared by every skin-carrying slot.
	 */
	public static boolean isMilitaryGearSkinGroupEquipped() {
		return getEquippedSkinSet() != null;
	}

	public static MilitaryGearSkinGroupData getEquippedSkinSet () {
		return getEquippedSkinSet(API.get(SaveData.class).get().getMissionsData().getMilitaryGearSaveData().getCurrentLoadout());
	}

	/**
	 * The threshold grows with how many times it has been passed: 0 gives 2, 1 gives 3, 2 gives 5,
	 * 3 gives 7, and any other amount gives 9. rollSkin raises the pass amount each time the
	 * counter reaches the threshold.
	 */
	public static int getMilitaryGearSkinDropThreshold() {
		int skinDropThresholdPassAmount = API.get(SaveData.class).get().getMissionsData().getMilitarySkinDropThresholdPassAmount();
		if (skinDropThresholdPassAmount == 0) {
			return 2;
		} else if (skinDropThresholdPassAmount == 1) {
			return 3;
		} else if (skinDropThresholdPassAmount == 2) {
			return 5;
		} else if (skinDropThresholdPassAmount == 3) {
			return 7;
		}
		return 9;
	}

	public static PeacefulRarity getMilitaryGearSkinRarityFromTier(MilitaryGearSkinTier tier) {
		return getMilitaryGearSkinRarityFromTier(tier.getSkinTierNumber());
	}

	/**
	 * Bands tier numbers as follows: up to 1 is common, 2 to 3 rare, 4 to 5 epic, 6 to 8
	 * legendary, and above 8 exotic. For example, tier 4 maps to EPIC, and zero or negative tiers
	 * fall into COMMON.
	 */
	public static PeacefulRarity getMilitaryGearSkinRarityFromTier(int tier) {
		if (tier <= 1) return PeacefulRarity.COMMON;
		else if (tier <= 3) return PeacefulRarity.RARE;
		else if (tier <= 5) return PeacefulRarity.EPIC;
		else if (tier <= 8) return PeacefulRarity.LEGENDARY;
		return PeacefulRarity.EXOTIC;
	}

	/**
	 * Linear scan that keeps the tier comparing greatest by compareTo; among equal tiers the first
	 * one found stays, and an empty group gives null.
	 */
	public static MilitaryGearSkinTier getMilitaryGearSkinGroupHighestSkinTier(MilitaryGearSkinGroupData group) {
		Array<MilitaryGearSkinData> skins = group.getSkins();
		if (skins.isEmpty()) return null;
		MilitaryGearSkinTier highestTier = skins.first().getTier();
		for (int i = 1; i < skins.size; i++) {
			MilitaryGearSkinTier tier = skins.get(i).getTier();
			if (tier.compareTo(highestTier) > 0) {
				highestTier = tier;
			}
		}
		return highestTier;
	}

	/**
	 * A tutorial-forced id takes precedence and is consumed, so only the next call sees it;
	 * otherwise SpecialSkinLootManager makes the choice.
	 */
	public String checkForcedSkin() {
		if (tutorialForcedSkinId != null) {
			String forcedSkinId = tutorialForcedSkinId;
			tutorialForcedSkinId = null;
			return forcedSkinId;
		}
		// Otherwise let the special skin loot manager decide
		return API.get(SpecialSkinLootManager.class).rollSkin();
	}

	/**
	 * Picks a random dummy skin name from game data keyed first by slot, then by rarity; it logs
	 * an error and returns null when no skin is picked.
	 */
	public String rollDummySkin (MilitarySlot slot, MilitaryRarity rarity) {
		final ObjectMap<MilitarySlot, ObjectMap<MilitaryRarity, Array<MilitaryGearDummySkinData>>> map = GameData.get().getMilitaryGearDummySkinsMap();
		final ObjectMap<MilitaryRarity, Array<MilitaryGearDummySkinData>> subMap = map.get(slot);

		// Get a random skin from the sub-map
		MilitaryGearDummySkinData skinData = MiscUtils.pickRandom(subMap.get(rarity));

		// Check if a skin is found
		if (skinData != null) {
			return skinData.getName();
		} else {
			log.error("Failed to pick random dummy skin for slot {} and rarity {}", slot, rarity);
			return null;
		}
	}

	/**
	 * Decision order: an empty slot rolls a fresh skin, which may be null. If skins are not yet
	 * unlocked by mission level, the equipped skin is kept. Otherwise a counter below the
	 * threshold keeps the current skin, and reaching it flags a skin drop, bumps the pass amount,
	 * resets the counter and rolls a new skin.
	 */
	public String rollSkin(MilitarySlot militarySlot) {
		// Reset first so the flag reflects only this call, including the early returns.
		this.lastSkinRollReachedThreshold = false;
		MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
		MilitaryGearSaveData gearSaveData = missionsData.getMilitaryGearSaveData();

		MilitaryGear currentEquippedGear = gearSaveData.getEquippedGear(militarySlot);

		if (currentEquippedGear == null) {
			return rollNewSkin(militarySlot);
		} else if (!areSkinsUnlocked()){
			return gearSaveData.getEquippedGear(militarySlot).getSkin();
		}

		int dropThreshold = getMilitaryGearSkinDropThreshold();
		// Example: with pass amount 0 the threshold is 2. After two increments the counter is 2,
		// so this branch runs, the pass amount becomes 1 and the next threshold is 3.
		if (missionsData.getNewMilitaryGearSkinDropCounter() >= dropThreshold) {
			API.get(MissionsManager.class).setSkinDrop(true);
			this.lastSkinRollReachedThreshold = true;
			// increment the counter so next time it's higher
			missionsData.setMilitarySkinDropThresholdPassAmount(missionsData.getMilitarySkinDropThresholdPassAmount() + 1);
			missionsData.setNewMilitaryGearSkinDropCounter(0);
			// When no droppable skin exists for the rolled tier, this falls back to the equipped
			// skin, then to the slot's default skin.
			String newSkinId = rollNewSkin(militarySlot);
			if (newSkinId != null) return newSkinId;
			String skin = gearSaveData.getEquippedGear(militarySlot).getSkin();
			return skin != null ? skin : MissionsManager.getDefaultSkinForSlot(militarySlot);
		} else {
			return gearSaveData.getEquippedGear(militarySlot).getSkin();
		}
	}

	public boolean wasLastSkinRollReachedThreshold() {
		return lastSkinRollReachedThreshold;
	}

	/**
	 * Rolls a tier from the shovel level stored for skins, then keeps only this slot's skins of
	 * that tier that do not forbid drops. It returns null when none match, and otherwise shuffles
	 * the matches and takes the first as a random pick.
	 */
	private String rollNewSkin(MilitarySlot militarySlot) {
		MilitaryGearSkinTier pickedTier = MissionBalance.rollSkinTier(API.get(SaveData.class).get().getMissionsData().getShovelLevelForSkin());
		Array<MilitaryGearSkinData> skinsCloneArray = GameData.get().getMilitaryGearSkinsSlotMap().get(militarySlot);

		// Matches go into a fresh array, so the shuffle never reorders the game data array.
		Array<MilitaryGearSkinData> skinsToSearch = new Array<>();

		for (MilitaryGearSkinData militaryGearSkinData : skinsCloneArray) {
			if (militaryGearSkinData.getMilitarySlot() == militarySlot && militaryGearSkinData.getTier() == pickedTier &&
				!militaryGearSkinData.isForbidDrop()) {
				skinsToSearch.add(militaryGearSkinData);
			}
		}

		if (skinsToSearch.size == 0) {
			return null;
		}

		skinsToSearch.shuffle();
		return skinsToSearch.first().getName();
	}

	/**
	 * Null ids are ignored. The set's add both tests and records ownership: true means a first
	 * unlock, so the new-skin flag is set, auto-looting queues the skin, and a GET event and a
	 * remote owned-skins update follow. On a duplicate, salvage happens only when requested, and
	 * auto-loot queues it only while MissionsManager reports a skin drop.
	 */
	public void checkNewSkinDrop(String skinId, boolean isDuplicateSalvaged) {
		if (skinId == null) {
			return;
		}
		MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
		ObjectSet<String> skinIds = missionsData.getUnlockedMilitaryGearSkins();

		if (skinIds.add(skinId)) {

			API.get(MissionsManager.class).setNewSkin(true);
			// we unlock skin
			API.get(SaveData.class).get().getMissionsData().addUnlockedMilitaryGearSkins(skinId);

			// skinData is dereferenced below, so skinId must name a skin known to game data.
			MilitaryGearSkinData skinData = GameData.get().getMilitaryGearSkinsMap().get(skinId);

			boolean isAutoLooting = API.get(LootingSystem.class).isAutoLooting();
			if (isAutoLooting) {
				missionsData.queueAutoLootUnlockedSkin(skinId);
			}

			SkinGetEvent.fire(SkinGetEvent.TransType.GET, "loot", skinData.getName(), skinData.getTier().getName(), false);
			RemoteSaveDataManager.updateUserOwnedSkins();
		} else {
			MilitaryGearSkinData skinData = GameData.get().getMilitaryGearSkinsMap().get(skinId);
			if (isDuplicateSalvaged) {
				salvageSkin(skinData, "loot", "reward");
			}
			boolean isAutoLooting = API.get(LootingSystem.class).isAutoLooting();
			if (isAutoLooting && API.get(MissionsManager.class).isSkinDrop()) {
				missionsData.queueAutoLootDuplicateSkin(skinId);
			}
		}
	}

	/**
	 * Converts a skin into TIER_COIN currency equal to its tier's salvage points; postfix and
	 * message are passed through to the currency manager.
	 */
	public void salvageSkin (MilitaryGearSkinData skinData, String postfix, String message) {
		MilitaryGearSkinTier skinTier = skinData.getTier();
		int salvagePoints = skinTier.getSalvagePoints();
		API.get(MissionsCurrencyManager.class).addCurrency(CustomCurrency.TIER_COIN, salvagePoints, postfix, message);
	}

	/**
	 * Same conversion, also forwarding the rush event params to the currency manager.
	 */
	public void salvageSkin (MilitaryGearSkinData skinData, String postfix, String message, RushLteEventParams rushLteData) {
		MilitaryGearSkinTier skinTier = skinData.getTier();
		int salvagePoints = skinTier.getSalvagePoints();
		API.get(MissionsCurrencyManager.class).addCurrency(CustomCurrency.TIER_COIN, salvagePoints, postfix, message, rushLteData);
	}

	/**
	 * Compares the player's mission level with the unlock level from fight balance; an equal level
	 * counts as unlocked.
	 */
	public static boolean areSkinsUnlocked() {
		MissionsSaveData missionData = API.get(SaveData.class).get().getMissionsData();
		int level = GameData.get().getFightBalance().getSkinDropUnlockMissionLevel();
		return missionData.getLevel() >= level;
	}

	/**
	 * The counter is capped at the current threshold. For example, with threshold 3 a counter of 3
	 * stays at 3 until rollSkin resets it.
	 */
	public static void incrementNewMilitaryGearSkinDropCounter() {
		MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
		missionsData.setNewMilitaryGearSkinDropCounter(Math.min(missionsData.getNewMilitaryGearSkinDropCounter() + 1, getMilitaryGearSkinDropThreshold()));
	}

	/**
	 * True when every skin in the group is in the given set; a group with no skins gives true.
	 */
	public static boolean ownsSkinSet(ObjectSet<String> unlockedMilitaryGearSkins, MilitaryGearSkinGroupData militaryGearSkinGroupData) {
		for (MilitaryGearSkinData skin : militaryGearSkinGroupData.getSkins()) {
			if (!unlockedMilitaryGearSkins.contains(skin.getName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Walks every skin-carrying slot and returns null on any empty slot, skinless gear, skin
	 * without a group, or group differing from an earlier slot. Groups are compared by reference,
	 * so they must come from the same GameData lookups. A null loadout also gives null.
	 */
	public static MilitaryGearSkinGroupData getEquippedSkinSet (ItemLoadoutSaveData<MilitaryGear> itemLoadoutSaveData) {
		if (itemLoadoutSaveData == null) return null;
		MilitaryGearSkinGroupData foundGroup = null;
		for (MilitarySlot slot : MilitarySlot.SLOTS_WITH_SKINS) {
			MilitaryGear dummyMilitaryGear = itemLoadoutSaveData.getSlot(slot.ordinal());
			if (dummyMilitaryGear == null) {
				// we have no gear equipped in this slot
				return null;
			} else {
				MilitaryGearSkinData skinData = dummyMilitaryGear.getSkinData();
				if (skinData == null) {
					// we have no skin equipped in this gear
					return null;
				}

				MilitaryGearSkinGroupData skinGroup = GameData.get().getMilitaryGearSkinGroupBySkin(skinData.getName());
				if (skinGroup == null) {
					// this dont have skin group
					return null;
				}

				if(foundGroup == null) {
					foundGroup = skinGroup;
				} else {
					if(foundGroup != skinGroup) {
						// this is different skin group from one of previous
						// so it means it's not a full set
						return null;
					}
				}
			}
		}

		return foundGroup;
	}

	/**
	 * Same full-set test as the loadout overload, but gear is read from a map keyed by slot, and
	 * there is no null check on the map itself.
	 */
	public static MilitaryGearSkinGroupData getEquippedSkinSet (ObjectMap<MilitarySlot, MilitaryGear> itemLoadoutSaveData) {
		MilitaryGearSkinGroupData foundGroup = null;
		for (MilitarySlot slot : MilitarySlot.SLOTS_WITH_SKINS) {
			MilitaryGear dummyMilitaryGear = itemLoadoutSaveData.get(slot);
			if (dummyMilitaryGear == null) {
				// we have no gear equipped in this slot
				return null;
			} else {
				MilitaryGearSkinData skinData = dummyMilitaryGear.getSkinData();
				if (skinData == null) {
					// we have no skin equipped in this gear
					return null;
				}

				MilitaryGearSkinGroupData skinGroup = GameData.get().getMilitaryGearSkinGroupBySkin(skinData.getName());
				if (skinGroup == null) {
					// this dont have skin group
					return null;
				}

				if(foundGroup == null) {
					foundGroup = skinGroup;
				} else {
					if(foundGroup != skinGroup) {
						// this is different skin group from one of previous
						// so it means it's not a full set
						return null;
					}
				}
			}
		}

		return foundGroup;
	}

	/**
	 * Sums the per-tier effect of every owned skin, and a null set gives 0; each id must resolve
	 * in game data because getSkinBonus dereferences the lookup.
	 */
	public static float getOverallOwnedBonus(ObjectSet<String> ownedSkins) {
		float bonus = 0f;

		if (ownedSkins == null) {
			return bonus;
		}

		for (String ownedSkin : ownedSkins) {
			bonus += getSkinBonus(ownedSkin);
		}
		return bonus;
	}

	/**
	 * Slot-restricted sum in which unknown ids are skipped rather than failing, and only skins
	 * whose slot matches add their tier effect.
	 */
	public static float getOverallOwnedBonus(MilitarySlot slot, ObjectSet<String> ownedSkins) {
		float bonus = 0f;

		if (slot == null || ownedSkins == null) {
			return 0f;
		}

		ObjectMap<String, MilitaryGearSkinData> allSkins = GameData.get().getMilitaryGearSkinsMap();

		for (String ownedSkinId : ownedSkins) {
			MilitaryGearSkinData skinData = allSkins.get(ownedSkinId);
			if (skinData == null) {
				continue;
			}

			if (skinData.getMilitarySlot() == slot) {
				bonus += GameData.get().getFightBalance().getSkinPartEffectByTier(skinData.getTier());
			}
		}

		return bonus;
	}

	/**
	 * Returns the fight-balance effect for the skin's tier; an id missing from the skins map
	 * leaves skinData null and fails on getTier.
	 */
	public static float getSkinBonus (String ownedSkin) {
		MilitaryGearSkinData skinData = GameData.get().getMilitaryGearSkinsMap().get(ownedSkin);
		return GameData.get().getFightBalance().getSkinPartEffectByTier(skinData.getTier());
	}

	/**
	 * Sums over the save's skinventory set, not the unlocked-skins set.
	 */
	public static float getOverallOwnedBonus() {
		return getOverallOwnedBonus(getSkinventory());
	}

	public static float getOverallOwnedBonus(MilitarySlot slot) {
		return getOverallOwnedBonus(slot, getSkinventory());
	}

	/**
	 * The save's skinventory, kept separately from the unlocked-skins set that unlock checks use.
	 */
	public static ObjectSet<String> getSkinventory() {
		return API.get(SaveData.class).get().getMissionsData().getSkinventory();
	}

	/**
	 * Filters every skin of the slot by unlock state, keeping the skins map's iteration order.
	 */
	public static Array<MilitaryGearSkinData> getUnlockedSkinsForSlot (MilitarySlot militarySlot) {
		Array<MilitaryGearSkinData> skinsForSlot = getMilitaryGearSkinsForSlot(militarySlot);
		Array<MilitaryGearSkinData> finalList = new Array<>();

		for (MilitaryGearSkinData skin : skinsForSlot) {
			if (isMilitaryGearSkinUnlocked(skin.getName())) {
				finalList.add(skin);
			}
		}

		return finalList;
	}

	/**
	 * Complement of getUnlockedSkinsForSlot over the same slot list.
	 */
	public static Array<MilitaryGearSkinData> getLockedSkinsForSlot (MilitarySlot militarySlot) {
		Array<MilitaryGearSkinData> skinsForSlot = getMilitaryGearSkinsForSlot(militarySlot);
		Array<MilitaryGearSkinData> finalList = new Array<>();

		for (MilitaryGearSkinData skin : skinsForSlot) {
			if (!isMilitaryGearSkinUnlocked(skin.getName())) {
				finalList.add(skin);
			}
		}

		return finalList;
	}

	/**
	 * Scans the whole skins map on each call and builds a fresh array, matching slots with equals.
	 */
	public static Array<MilitaryGearSkinData> getMilitaryGearSkinsForSlot(MilitarySlot slot){
		ObjectMap<String, MilitaryGearSkinData> militaryGearSkins = GameData.get().getMilitaryGearSkinsMap();
		Array<MilitaryGearSkinData> skins = new Array<>();
		for(ObjectMap.Entry<String, MilitaryGearSkinData> entry: militaryGearSkins){
			MilitaryGearSkinData value = entry.value;
			if(!value.getMilitarySlot().equals(slot)) continue;
			skins.add(value);
		}

		return skins;
	}

	/**
	 * Same result as getUnlockedSkinsForSlot, reading the unlocked set directly for each skin.
	 */
	public static Array<MilitaryGearSkinData> getUnlockedMilitaryGearSkinsForSlot(MilitarySlot slot) {
		Array<MilitaryGearSkinData> skins = new Array<>();
		for(MilitaryGearSkinData data: getMilitaryGearSkinsForSlot(slot)){
			if(!API.get(SaveData.class).get().getMissionsData().getUnlockedMilitaryGearSkins().contains(data.getName())) continue;
			skins.add(data);
		}

		return skins;
	}

	/**
	 * Reads the slot's gear from the current loadout by ordinal, and getSkin is called on it, so
	 * gear must exist there. If that gear has no skin, the result is false.
	 */
	public static boolean isEquippedForSlot(MilitarySlot militarySlot, MilitaryGearSkinData militaryGearSkinData) {
		MilitaryGear gearForSlot = API.get(SaveData.class).get().getMissionsData().getMilitaryGearSaveData().getCurrentLoadout().getSlots().get(militarySlot.ordinal());
		String equippedSkinId = gearForSlot.getSkin();
		return equippedSkinId != null && equippedSkinId.equals(militaryGearSkinData.getName());
	}
}
