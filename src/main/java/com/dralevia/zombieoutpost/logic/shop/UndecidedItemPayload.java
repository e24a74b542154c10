/*
 * Turns a configured item reward into concrete gear names and counts, then grants them. Settings
 * come from an XML element through loadFrom or from makeGearPayload. collapseToItems builds a
 * candidate list from game data, rolls the fixed and optional draws, and stores name-to-count
 * pairs in the shared result map. silentGrant calls collapseToItems and writes the result into the
 * save data. grantReward only plays fly-out animations for whatever result already holds, so it
 * shows nothing until a roll has happened. When an exact item name is set, draws and most display
 * getters use that item instead of the filtered list.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearTags;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.events.ItemListUpdated;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UndecidedItemPayload extends ARewardPayload {
	private static final Logger log = LoggerFactory.getLogger(UndecidedItemPayload.class);

	/**
	 * Fixed draws always pass the probability roll; each additional draw passes only with
	 * additionalItemsProbability.
	 */
	private int fixedItemCount;
	private int additionalItemCount;
	/**
	 * After loadFrom this is a fraction from 0 to 1 for MathUtils.randomBoolean, because the XML
	 * percentage is divided by 100, so probability="25" becomes 0.25.
	 */
	private float additionalItemsProbability;

	private PeacefulRarity rarityFilter;
	private PeacefulGearTags includeTagFilter;
	private PeacefulGearSlot exactSlot;
	private Array<PeacefulGearTags> excludeTagFilter;
	private String exactItemFilter;

	/**
	 * Rebuilt at the start of every collapseToItems and read by chooseOneItem, so it reflects the
	 * player's level and location at roll time.
	 */
	private Array<PeacefulGearItemData> filteredItems;

	/**
	 * Reused across rolls: collapseToItems clears it and returns this same instance, so a caller
	 * holding the returned map sees it change on the next roll.
	 */
	private ObjectIntMap<String> result = new ObjectIntMap<>();
	/**
	 * Cap on distinct item names in result; loadFrom overrides it from the maxUnique attribute.
	 */
	private int maxUnique = 20;

	public void setRarityFilter(PeacefulRarity rarityFilter) {
		this.rarityFilter = rarityFilter;
	}

	public String getExactItemFilter() {
		return exactItemFilter;
	}

	public void setExactItemFilter(String exactItemFilter) {
		this.exactItemFilter = exactItemFilter;
	}

	public PeacefulGearTags getIncludeTagFilter() {
		return includeTagFilter;
	}

	public Array<PeacefulGearTags> getExcludeTagFilter() {
		return excludeTagFilter;
	}

	public int getFixedItemCount() {
		return fixedItemCount;
	}

	public void setFixedItemCount(int fixedItemCount) {
		this.fixedItemCount = fixedItemCount;
	}

	public int getAdditionalItemCount() {
		return additionalItemCount;
	}

	public float getAdditionalItemsProbability() {
		return additionalItemsProbability;
	}

	public ObjectIntMap<String> getResult() {
		return result;
	}

	/**
	 * Builds a payload for a single gear piece of the given rarity and slot, dropping items tagged
	 * special or consumable; no additional draws are set, so only the one fixed draw happens.
	 */
	public static UndecidedItemPayload makeGearPayload(PeacefulRarity randomRarity, PeacefulGearSlot slot) {
		UndecidedItemPayload payload = new UndecidedItemPayload();

		payload.additionalItemsProbability = 100f;
		payload.setRarityFilter(randomRarity);
		payload.setFixedItemCount(1);
		payload.exactSlot = slot;
		Array<PeacefulGearTags> tags = new Array<>();
		tags.add(PeacefulGearTags.special, PeacefulGearTags.consumable);
		payload.excludeTagFilter = tags;
		return payload;
	}

	@Override
	public void loadFrom(XmlReader.Element xmlElement) {
		super.loadFrom(xmlElement);
		// XmlReader throws when count is missing, so every loaded element must carry it.
		final String amountText = xmlElement.getAttribute("count");

		maxUnique = xmlElement.getIntAttribute("maxUnique", 20);

		// "3" gives 3 fixed draws and none additional; "2-5" gives 2 fixed and 3 additional draws,
		// so the upper bound is the total number of draws.
		String[] amountParts = amountText.split("-");
		fixedItemCount = Integer.parseInt(amountParts[0]);

		if (amountParts.length == 1) {
			additionalItemCount = 0;
		} else if (amountParts.length == 2) {
			additionalItemCount = Integer.parseInt(amountParts[1]) - fixedItemCount;
		} else {
			throw new RuntimeException("count attribute of item reward payload needs to be either an integer or string of format 'number-number'");
		}

		if (xmlElement.hasAttribute("rarity")) {
			// The name is upper-cased with the English locale before valueOf, so a lowercase name
			// still matches and the result does not depend on the device locale; an unknown name
			// throws IllegalArgumentException.
			rarityFilter = PeacefulRarity.valueOf(xmlElement.getAttribute("rarity").toUpperCase(
					Locale.ENGLISH));
		}

		if (xmlElement.hasAttribute("item")) {
			exactItemFilter = xmlElement.getAttribute("item");
		}

		if (xmlElement.hasAttribute("includeTagFilter")) {
			// Unlike rarity, this value is not case-converted, so it must match the enum constant
			// exactly.
			includeTagFilter = PeacefulGearTags.valueOf(xmlElement.getAttribute("includeTagFilter"));
		}

		// Reset to a non-null list on every load, so the exclude pass in getFilteredItemList
		// always runs, removing nothing when the attribute is absent.
		excludeTagFilter = new Array<>();
		if (xmlElement.hasAttribute("excludeTagFilter")) {
			final String text = xmlElement.getAttribute("excludeTagFilter");
			final String[] split = text.split(",");
			for (String s : split) {
				// Comma-separated with spaces trimmed, so "special, consumable" adds two tags.
				excludeTagFilter.add(PeacefulGearTags.valueOf(s.trim()));
			}
		}


		additionalItemsProbability = xmlElement.getFloatAttribute("probability", 100f) / 100f;
	}

	/**
	 * Picks one existing key to absorb an over-cap item. MathUtils.random(size) returns 0 to size
	 * inclusive and the loop skips rand - 1 entries, so 0 and 1 both land on the first entry and
	 * size lands on the last; it returns null only for an empty map.
	 */
	private static String getRandomKeyFromResultMap(ObjectIntMap<String> map) {
		if (map.size == 0) return null;

		int rand = MathUtils.random(map.size);


		ObjectIntMap.Entries<String> entries = map.iterator();
		for (int i = 0; i < rand - 1; i++) {
			// read empty
			entries.next();
		}

		ObjectIntMap.Entry<String> item = entries.next();

		return item.key;
	}

	/**
	 * Null items, from failed probability rolls or an unknown exact name, add nothing. Once result
	 * holds maxUnique distinct names, a new name is counted under an existing key instead. The
	 * total still grows by one while the distinct count stays at the cap; with maxUnique 20 and 20
	 * names present, a 21st name bumps one of the 20.
	 */
	private void addItemWithSafetyOnUniqueness(PeacefulGearItemData item) {
		if (item == null) return;
		String key = item.getName();

		if (result.size >= maxUnique && !result.containsKey(item.getName())) {
			key = getRandomKeyFromResultMap(result);
		}

		result.getAndIncrement(key, 0, 1);
	}

	/**
	 * Each draw adds at most one unit: count "2-5" with probability 50 gives 2 guaranteed draws
	 * plus 3 independent half-chance draws, so at most 5 units are added.
	 */
	public ObjectIntMap<String> collapseToItems() {
		filteredItems = getFilteredItemList();

		// Cleared after filtering but before the draws, so units from a previous roll never carry
		// over.
		result.clear();

		for (int i = 0; i < fixedItemCount; i++) {
			PeacefulGearItemData item = chooseOneItem(1f);

			addItemWithSafetyOnUniqueness(item);
		}

		for (int i = 0; i < additionalItemCount; i++) {
			PeacefulGearItemData item = chooseOneItem(additionalItemsProbability);

			addItemWithSafetyOnUniqueness(item);
		}

		return result;
	}

	/**
	 * An item is kept only if it passes every check: rarity (any rarity when no filter), exact
	 * slot, include tag, a minimum level no higher than the saved global level, a location of
	 * "none" or one whose index is not past the current location, and an lteName of "none".
	 * Exclude tags are applied afterwards in a separate pass.
	 */
	private Array<PeacefulGearItemData> getFilteredItemList() {
		GameData gameData = API.get(GameData.class);

		Array<PeacefulGearItemData> items = new Array<>();

		for (ObjectMap.Entry<PeacefulRarity, Array<PeacefulGearItemData>> rarityEntry : gameData.getPeacefulGearGameData().getPeacefulGearRarityMap()) {

			PeacefulRarity rarity = rarityEntry.key;

			Array<PeacefulGearItemData> itemsInSpecificRarity = rarityEntry.value;

			if (rarityFilter == null || rarity == rarityFilter) {
				// we have a good rarity!
			} else {
				continue;
			}


			for (PeacefulGearItemData itemData : itemsInSpecificRarity) {
				if (exactSlot != null && itemData.getGearSlot() != exactSlot) {
					continue;
				}
				if (includeTagFilter != null) {
					if (!itemData.getTags().contains(includeTagFilter)) {
						continue;
					}
				}

				if (itemData.getMinLevel() > API.get(SaveData.class).get().globalLevel) {
					continue;
				}

				if (!itemData.getLocation().equalsIgnoreCase("none")) {
					final LocationData locationData = gameData.getLocationMap().get(itemData.getLocation());
					// A location name missing from the location map also excludes the item.
					if (locationData == null || locationData.getIndex() > TradeLevelManager.getCurrentLocation().getIndex()) {
						// location not unlocked or location is after
						continue;
					}
				}

				if (!itemData.getLteName().equalsIgnoreCase("none")) {
					// it's part of a lte event so exclude
					continue;
				}

				items.add(itemData);
			}
		}

		if (excludeTagFilter != null) {
			// Walks backwards so removeIndex only shifts items already checked; the break stops
			// after the first matching tag so an index is never removed twice.
			for (int i = items.size - 1; i >= 0; i--) {
				final PeacefulGearItemData itemData = items.get(i);
				for (PeacefulGearTags peacefulGearTags : excludeTagFilter) {
					if (itemData.getTags().contains(peacefulGearTags)) {
						// we actually need to remove this item from the list
						items.removeIndex(i);
						break;
					}
				}
			}
		}

		return items;
	}

	/**
	 * The probability roll happens first, so a failed roll returns null even with an exact item
	 * filter; with a filter, the item map lookup also gives null for a name it does not hold.
	 */
	private PeacefulGearItemData chooseOneItem(float probability) {
		GameData gameData = API.get(GameData.class);
		if (!MathUtils.randomBoolean(probability)) {
			return null;
		}

		if (exactItemFilter != null) {
			return gameData.getItemMap().get(exactItemFilter);
		} else {
			return MiscUtils.pickRandom(filteredItems);
		}
	}

	@Override
	public void silentGrant() {
		collapseToItems();

		// In a non-main context each entry gets a pooled params object carrying the LTE event
		// identifiers, which is freed right after its addItem call.
		for (ObjectIntMap.Entry<String> entry : result) {
			if (contextIsNotMain()) {
				RushLteEventParams params = Pools.obtain(RushLteEventParams.class);

				params.setContext(context);
				params.setLteId(lteEventId);
				params.setBucketId(bucketId);
				params.setLteName(lteEventName);

				API.get(SaveData.class).addItem(entry.key, entry.value, origin, originType, params);
				Pools.free(params);
			} else {
				API.get(SaveData.class).addItem(entry.key, entry.value, origin, originType);
			}
		}
		// Fired once after all entries are saved, not once per item.
		API.get(EventModule.class).quickFire(ItemListUpdated.class);
	}

	@Override
	public void grantReward(Runnable onFinish) {
		for (ObjectIntMap.Entry<String> entry : result) {
			String key = entry.key;
			int value = entry.value;

			PeacefulGearItemData gearItemData = GameData.get().getItemMap().get(key);

			Drawable drawable = gearItemData.getDrawable();


			// Without a source actor no fly-out plays, but onFinish still runs.
			if (sourceActor != null) {

				FlyOutCurrency.execute(drawable,
						sourceActor,
						GameUI.get().getTradeUILayout().getBottomPanel().getProfitModesPageButton(),
						value);
			}

		}


		onFinish.run();
	}

	@Override
	public String getMiniText() {
		return getCountText() + "";
	}

	@Override
	public int getCount() {
		if (exactItemFilter != null) {
			final PeacefulGearItemData itemData = GameData.get().getItemMap().get(exactItemFilter);
			if (itemData.isConsumable()) {
				RewardPayload consumePayload = itemData.getConsumePayload();
				int amount = 0;
				for (ARewardPayload aRewardPayload : consumePayload.getRewards()) {
					amount += aRewardPayload.getCount();
				}

				return fixedItemCount * amount;
			} else {
				return fixedItemCount;
			}
		}
		return fixedItemCount;
	}

	public RewardPayload getConsumePayload() {
		// Null when no exact item is set or when that item is not consumable.
		if (exactItemFilter == null || exactItemFilter.isEmpty()) return null;
		final PeacefulGearItemData itemData = GameData.get().getItemMap().get(exactItemFilter);
		if (itemData.isConsumable()) {
			return itemData.getConsumePayload();
		}
		return null;
	}

	@Override
	public CharSequence getCountText() {
		return getFixedItemCount() + "";
	}

	/**
	 * Falls back to the exact item's own rarity when no rarity filter is set; null when neither is
	 * set.
	 */
	public PeacefulRarity getRarityFilter() {
		if (rarityFilter != null) {
			return rarityFilter;
		}
		if (exactItemFilter != null) {
			final PeacefulGearItemData itemData = GameData.get().getItemMap().get(exactItemFilter);
			return itemData.getRarity();
		}
		return rarityFilter;
	}

	@Override
	public Drawable getMiniDrawable() {
		if (exactItemFilter != null) {
			final PeacefulGearItemData gearItemData = GameData.get().getItemMap().get(exactItemFilter);
			if (gearItemData == null) {
				log.info("p-gear not found {}", exactItemFilter);
				return null;
			}
			return gearItemData.getDrawable();
		}
		return super.getMiniDrawable();
	}

	@Override
	public String getTitle() {
		if (exactItemFilter != null) {
			final PeacefulGearItemData itemData = GameData.get().getItemMap().get(exactItemFilter);
			if (itemData == null) return null;
			return itemData.getTitle();
		}
		return null;
	}

	@Override
	public boolean has() {
		if (exactItemFilter == null) {
			return super.has();
		} else {
			final PeacefulGearItemData itemData = GameData.get().getItemMap().get(exactItemFilter);
			if (itemData == null) return super.has();
			final SaveData saveData = API.get(SaveData.class);
			final PlayerData playerData = saveData.get();
			return playerData.getPeacefulGearSaveData().hasItem(itemData.getName());
		}
	}

	@Override
	public String getPayloadName() {
		if (exactItemFilter != null) return exactItemFilter;
		return super.getPayloadName();
	}
}
