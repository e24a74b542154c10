/*
 * Holds the clan configuration read from one JSON object: point tiers, tag colors, flag
 * background, icon and icon-color options, role data, create and rename costs, and member and
 * announcement limits. load must run before any lookup, since it refills the shared arrays that
 * every resolver reads. The tier resolvers rely on load having sorted tiers by ascending required
 * points. The flag resolvers turn a requested id into a known one, falling back to the first
 * option and logging an error when an id is unknown. Getters hand out the live arrays rather than
 * copies.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;

import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClansGameData {
	private static final Logger log = LoggerFactory.getLogger(ClansGameData.class);
	/**
	 * Non-final fallbacks read at each load call, so changing them only affects later loads whose
	 * JSON omits the matching key.
	 */
	public static int CLAN_MEMBERS_DEFAULT_COUNT = 50;
	public static int CLAN_ANNOUNCEMENT_MAX_WIDTH_DEFAULT = 320;

	/**
	 * Kept in ascending required-points order after load, so index 0 is the lowest tier and the
	 * last entry is the highest.
	 */
	private final Array<ClanTierData> tiers = new Array<>();
	private final Array<Color> tagColors = new Array<>();
	private final Array<ClanFlagOptionData> flagBackgrounds = new Array<>();
	private final Array<ClanFlagIconOptionData> flagIcons = new Array<>();
	private final Array<ClanFlagIconColorOptionData> flagIconColors = new Array<>();
	private final ClanRolesGameData rolesGameData = new ClanRolesGameData();
	private int clanMaxMemberCount;
	private int clanAnnouncementMaxWidth;
	private Cost<ICurrency> clanCreateCost;
	private Cost<ICurrency> clanRenameCost;

	public Array<ClanTierData> getTiers() {
		return tiers;
	}

	public Array<Color> getTagColors() {
		return tagColors;
	}

	public Array<ClanFlagOptionData> getFlagBackgrounds() {
		return flagBackgrounds;
	}

	public Array<ClanFlagIconOptionData> getFlagIcons() {
		return flagIcons;
	}

	public Array<ClanFlagIconColorOptionData> getFlagIconColors() {
		return flagIconColors;
	}

	public ClanRolesGameData getRolesGameData() {
		return rolesGameData;
	}

	public int getClanMaxMemberCount() {
		return clanMaxMemberCount;
	}

	public int getClanAnnouncementMaxWidth() {
		return clanAnnouncementMaxWidth;
	}

	public Cost<ICurrency> getClanCreateCost() {
		return clanCreateCost;
	}

	public Cost<ICurrency> getClanRenameCost() {
		return clanRenameCost;
	}

	/**
	 * Clears the five lists before parsing, so repeated calls replace their contents rather than
	 * appending. A missing array key simply leaves that list empty. Role data is loaded through
	 * its own object before any other key is read.
	 */
	public void load(JsonValue jsonValue) {
		tiers.clear();
		tagColors.clear();
		flagBackgrounds.clear();
		flagIcons.clear();
		flagIconColors.clear();
		rolesGameData.load(jsonValue.get("roles"));

		JsonValue tagColorsJson = jsonValue.get("tagColors");

		for (JsonValue colorJson = tagColorsJson == null ? null : tagColorsJson.child; colorJson != null; colorJson = colorJson.next) {
			// libGDX Color.valueOf parses a hex string such as "ff0000" or "ff0000ff".
			tagColors.add(Color.valueOf(colorJson.asString()));
		}

		JsonValue flagBackgroundsJson = jsonValue.get("flagBackgrounds");
		for (JsonValue flagBackgroundJson = flagBackgroundsJson == null ? null : flagBackgroundsJson.child; flagBackgroundJson != null; flagBackgroundJson = flagBackgroundJson.next) {
			flagBackgrounds.add(new ClanFlagOptionData(flagBackgroundJson));
		}

		JsonValue flagIconsJson = jsonValue.get("flagIcons");
		for (JsonValue flagIconJson = flagIconsJson == null ? null : flagIconsJson.child; flagIconJson != null; flagIconJson = flagIconJson.next) {
			flagIcons.add(new ClanFlagIconOptionData(flagIconJson));
		}

		JsonValue flagIconColorsJson = jsonValue == null ? null : jsonValue.get("flagIconColors");
		for (JsonValue flagIconColorJson = flagIconColorsJson == null ? null : flagIconColorsJson.child; flagIconColorJson != null; flagIconColorJson = flagIconColorJson.next) {
			flagIconColors.add(new ClanFlagIconColorOptionData(flagIconColorJson));
		}

		JsonValue tiersRoot = jsonValue.get("tiers");

		if (tiersRoot != null) {
			for (JsonValue tierJson = tiersRoot.child; tierJson != null; tierJson = tierJson.next) {
				tiers.add(new ClanTierData(tierJson));
			}

			// The sort order is what makes resolveTierForPoints' early break and the index-based
			// resolvers meaningful.
			tiers.sort(new Comparator<ClanTierData>() {
				@Override
				public int compare(ClanTierData left, ClanTierData right) {
					return Integer.compare(left.getRequiredPoints(), right.getRequiredPoints());
				}
			});
		}

		JsonValue clanCreateCostJson = jsonValue.get("clanCreateCost");

		// Cost fields are only assigned when their key exists, so an absent key keeps whatever
		// value the field already held, which is null on the first load.
		if (clanCreateCostJson != null) {
			clanCreateCost = Cost.make(clanCreateCostJson);
		}

		JsonValue clanRenameCostJson = jsonValue.get("clanRenameCost");

		if (clanRenameCostJson != null) {
			clanRenameCost = Cost.make(clanRenameCostJson);
		}

		clanMaxMemberCount = jsonValue.getInt("clanMaxMemberCount", CLAN_MEMBERS_DEFAULT_COUNT);
		clanAnnouncementMaxWidth = jsonValue.getInt("clanAnnouncementMaxWidth", CLAN_ANNOUNCEMENT_MAX_WIDTH_DEFAULT);
	}

	/**
	 * Walks the sorted tiers and keeps the last one whose threshold the points reach. With
	 * thresholds 0, 100 and 500, 250 points passes 0 and 100 and stops at 500, giving the 100
	 * tier. Points below every threshold still get the first tier, and null is returned only when
	 * no tiers are loaded.
	 */
	public ClanTierData resolveTierForPoints(int points) {
		if (tiers.size == 0) {
			return null;
		}

		ClanTierData currentTier = tiers.first();
		for (ClanTierData tier : tiers) {
			if (points < tier.getRequiredPoints()) {
				break;
			}

			currentTier = tier;
		}

		return currentTier;
	}

	/**
	 * Treats the string as a position in the sorted tier list, not as a tier id. Null, blank or
	 * out-of-range input falls back to the lowest tier, so "7" with three tiers gives tier 0.
	 * Non-numeric text makes Integer.parseInt throw NumberFormatException.
	 */
	public String resolveTierIdOrLowest(String indexString) {
		if (tiers.size == 0) {
			return null;
		}

		if (indexString == null || indexString.trim().isEmpty()) {
			return tiers.first().getId();
		}

		int index = Integer.parseInt(indexString);

		if (index < 0 || index >= tiers.size) {
			return tiers.first().getId();
		}

		return tiers.get(index).getId();
	}

	/**
	 * Goes through the id and then searches for it again, so the result is the same object found
	 * at that index.
	 */
	public ClanTierData resolveTierDataOrLowest(String indexString) {
		String tierId = resolveTierIdOrLowest(indexString);
		if (tierId == null) {
			return null;
		}
		return getTierDataById(tierId);
	}

	/**
	 * Floors the value and clamps it to the list. With three tiers, 2.7 gives index 2, -0.5 floors
	 * to -1 and gives the first tier, and 5.0 gives the last tier via peek.
	 */
	public ClanTierData resolveTierDataForTierValue(Float tier) {
		if (tier == null || tiers.size == 0) {
			return null;
		}

		int index = (int) Math.floor(tier);

		if (index < 0) {
			return tiers.first();
		}

		if (index >= tiers.size) {
			return tiers.peek();
		}

		return tiers.get(index);
	}

	public ClanTierData getTierDataById(String tierId) {
		if (tierId == null) {
			return null;
		}

		// Linear search returning the first tier whose id matches, or null.
		for (int i = 0; i < tiers.size; ++i) {
			ClanTierData tierData = tiers.get(i);
			if (tierData.getId().equals(tierId)) {
				return tierData;
			}
		}
		return null;
	}

	/**
	 * The first configured tag color acts as the default, and null means no colors were loaded.
	 */
	public Color getDefaultTagColor() {
		if (tagColors.size == 0) {
			return null;
		}

		return tagColors.first();
	}

	public ClanFlagOptionData getFlagBackgroundDataById(String flagBackgroundId) {
		if (flagBackgroundId == null || flagBackgroundId.isEmpty()) {
			return null;
		}

		for (int i = 0; i < flagBackgrounds.size; ++i) {
			ClanFlagOptionData flagBackgroundData = flagBackgrounds.get(i);
			// Null entries and entries without an id are skipped instead of failing the
			// comparison.
			if (flagBackgroundData != null && flagBackgroundData.getId() != null && flagBackgroundData.getId().equals(flagBackgroundId)) {
				return flagBackgroundData;
			}
		}
		return null;
	}

	public ClanFlagIconOptionData getFlagIconDataById(String flagIconId) {
		if (flagIconId == null || flagIconId.isEmpty()) {
			return null;
		}

		for (int i = 0; i < flagIcons.size; ++i) {
			ClanFlagIconOptionData flagIconData = flagIcons.get(i);
			if (flagIconData != null && flagIconData.getId() != null && flagIconData.getId().equals(flagIconId)) {
				return flagIconData;
			}
		}
		return null;
	}

	public ClanFlagIconColorOptionData getFlagIconColorDataById(String flagIconColorId) {
		if (flagIconColorId == null || flagIconColorId.isEmpty()) {
			return null;
		}

		for (int i = 0; i < flagIconColors.size; ++i) {
			ClanFlagIconColorOptionData flagIconColorData = flagIconColors.get(i);
			if (flagIconColorData != null && flagIconColorData.getId() != null && flagIconColorData.getId().equals(flagIconColorId)) {
				return flagIconColorData;
			}
		}
		return null;
	}

	/**
	 * Returns null only when no backgrounds exist. Otherwise the result is always a loaded id: the
	 * given one if it matches, else the first background's.
	 */
	public String resolveFlagBackgroundIdOrDefault(String flagBackgroundId) {
		if (flagBackgrounds.size == 0) {
			return null;
		}

		if (flagBackgroundId == null || flagBackgroundId.isEmpty()) {
			return flagBackgrounds.first().getId();
		}

		ClanFlagOptionData flagBackgroundData = getFlagBackgroundDataById(flagBackgroundId);
		if (flagBackgroundData != null) {
			return flagBackgroundData.getId();
		}

		// Only unknown non-empty ids are logged. Null or empty input reaches the same default
		// silently.
		log.error("Unknown clan flag background '{}', defaulting to '{}'.", flagBackgroundId, flagBackgrounds.first().getId());
		return flagBackgrounds.first().getId();
	}

	/**
	 * Same fallback rules as the background resolver, applied to the icon list.
	 */
	public String resolveFlagIconIdOrDefault(String flagIconId) {
		if (flagIcons.size == 0) {
			return null;
		}

		if (flagIconId == null || flagIconId.isEmpty()) {
			return flagIcons.first().getId();
		}

		ClanFlagIconOptionData flagIconData = getFlagIconDataById(flagIconId);
		if (flagIconData != null) {
			return flagIconData.getId();
		}

		log.error("Unknown clan flag icon '{}', defaulting to '{}'.", flagIconId, flagIcons.first().getId());
		return flagIcons.first().getId();
	}

	/**
	 * Same fallback rules again, applied to icon colors, with the first color as the default.
	 */
	public String resolveFlagIconColorIdOrDefault(String flagIconColorId) {
		if (flagIconColors.size == 0) {
			return null;
		}

		if (flagIconColorId == null || flagIconColorId.isEmpty()) {
			return flagIconColors.first().getId();
		}

		ClanFlagIconColorOptionData flagIconColorData = getFlagIconColorDataById(flagIconColorId);
		if (flagIconColorData != null) {
			return flagIconColorData.getId();
		}

		log.error("Unknown clan flag icon color '{}', defaulting to '{}'.", flagIconColorId, flagIconColors.first().getId());
		return flagIconColors.first().getId();
	}
}
