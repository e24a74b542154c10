/*
 * Static catalog of the DownloadGroup lists requested by each loading scenario: location-global
 * content, clan fight simulation, a single location, fight data, and three kinds of rush. The rush
 * methods choose their groups by RushResourceDownloadType. Each list is built fresh on every call
 * from three private factories and groupWithVersion. Plain groups use the engine's global remote
 * version, versioned groups pin one identifier to a fixed version string, and groupPlatform marks
 * soundbank groups so their names gain a platform suffix. The id and idWithVersion helpers wrap
 * identifiers for groups that hold several identifiers.
 */
package com.dralevia.zombieoutpost.resources;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.rush.RushResourceDownloadType;

public class DownloadGroupsCatalog {
	/**
	 * Builds one group per identifier, so each file gets its own hash check and download name;
	 * soundbanks are platform specific, soundbank, talos, localization and UI groups are flagged
	 * for unzipping, and every LOCATION_GLOBAL_DATA entry is not.
	 */
	public static Array<DownloadGroup> getLocationGlobalDownloadGroups () {
		Array<DownloadGroup> downloadGroups = new Array<>();

		// Both soundbank groups go through groupPlatform, so on Windows desktop data-soundbanks
		// becomes data-soundbanks-<global version>-Windows.
		downloadGroups.add(groupPlatform(ResourceCategory.GLOBAL_SOUNDBANKS, true, "data-soundbanks"));
		downloadGroups.add(groupPlatform(ResourceCategory.GLOBAL_SOUNDBANKS, true, "main-soundbanks"));

		downloadGroups.add(group(ResourceCategory.GLOBAL_TALOS, true, "global-talos"));

		// Pinned to 8.0.0, so the name is localization-8.0.0 whatever the engine's global version
		// is.
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_LOCALIZATION, true, "localization", "8.0.0"));

		// Data groups mix pinned and unpinned versions: locations resolves to locations-7.0.0
		// while characters follows the global version.
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "locations", "7.0.0"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "characters"));
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "misc-configs", "7.0.0"));

		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "survivors"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "fight-boosts"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "trade-boosts"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "global-boosts"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "lf-config"));
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "lf-quests", "8.0.0"));
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "lf-questsconfig", "8.0.0"));
		// Pins differ between entries (6.0.0, 7.0.0, 8.0.0), and changing one pin changes only
		// that group's remote name.
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "main-quests", "6.0.0"));

		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "shovel-for-skins-levels"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "shovel-for-skins-level-up-costs"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "custom-currencies"));

		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "military-gear-skins"));
		// The skins group follows the global version while its groups file is pinned to 6.0.0, so
		// the two resolve independently.
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "military-gear-skin-groups", "6.0.0"));

		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "funds"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "daily-streak"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "spinner"));

		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "trade-gear", "6.0.0"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "gear-blueprints"));

		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "rescue-enemies"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "arena-rewards"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "fame-point-rewards"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "zombie-hunt"));

		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "endless-graveyard", "6.0.0"));
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "pet-run", "8.0.0"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "library-run"));

		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "avatars"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "frames"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "titles"));

		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "fight-bonus-skills"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "time-quest-data"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "arena-shop"));
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "subscriptions", "6.0.0"));

		// rush-config and uta-rush-config are fetched here as global data, separately from the
		// per-rush groups built by the rush methods below.
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "rush-config"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "uta-rush-config"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "sku-list"));
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "offers", "8.0.0"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "guns"));

		// trade-balance and fight-balance are pinned to different versions (7.0.0 and 8.0.0), so
		// each resolves its own remote name.
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "trade-balance", "7.0.0"));
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "fight-balance", "8.0.0"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "power-config"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "drone-balance"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "drone-parts"));

		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "tactical-items"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "tactical-config"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "book-config"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "books"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "pet-config"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "pets"));
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "clans", "6.0.0"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "farm-config"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "herbs"));

		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "specs", "7.0.0"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "universal-resource-system"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "chests"));

		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "arena-fake-fights"));
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "conversations", "6.0.0"));

		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "peaceful-gear-balance"));

		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "gear-upgrade-amounts"));

		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "shovel-offer-data"));

		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "shovel-reward-amounts"));

		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "timed-perks"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "permanent-perks"));

		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "vip-rewards", "6.0.0"));

		// The last group, flagged for unzipping like the other non-data groups and using the
		// global version.
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_UI, true, "global-ui"));

		return downloadGroups;
	}

	/**
	 * A fight-related subset of the location-global data groups, with the same categories, unzip
	 * flags and pins, such as fight-balance at 8.0.0 and specs at 7.0.0; it has no soundbank, UI,
	 * talos or localization groups.
	 */
	public static Array<DownloadGroup> getClanFightSimDownloadGroups () {
		Array<DownloadGroup> downloadGroups = new Array<>();

		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "fight-boosts"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "global-boosts"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "lf-config"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "military-gear-skins"));
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "military-gear-skin-groups", "6.0.0"));
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "fight-balance", "8.0.0"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "tactical-items"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "guns"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "trade-boosts"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "tactical-config"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "characters"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "book-config"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "books"));
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_GLOBAL_DATA, false, "specs", "7.0.0"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "pet-config"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "pets"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "farm-config"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "herbs"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "drone-balance"));
		downloadGroups.add(group(ResourceCategory.LOCATION_GLOBAL_DATA, false, "drone-parts"));

		return downloadGroups;
	}

	/**
	 * Wraps an identifier with a null version, so its built name uses the engine's global remote
	 * version.
	 */
	public static DownloadGroup.DownloadIdentifier id(String identifier) {
		return new DownloadGroup.DownloadIdentifier(identifier);
	}

	/**
	 * Wraps an identifier with a fixed version that replaces the global one unless the version is
	 * empty.
	 */
	public static DownloadGroup.DownloadIdentifier idWithVersion (String identifier, String version) {
		return new DownloadGroup.DownloadIdentifier(identifier, version);
	}

	/**
	 * Five groups that share one location identifier under different categories: for <location>,
	 * data and localization resolve to <location>-6.0.0, UI and talos follow the global version,
	 * and soundbanks add a platform suffix.
	 */
	public static Array<DownloadGroup> getLocationDownloadGroups (String identifier) {
		Array<DownloadGroup> downloadGroups = new Array<>();

		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_DATA, true, identifier, "6.0.0"));
		downloadGroups.add(group(ResourceCategory.LOCATION_UI, true, identifier));
		downloadGroups.add(groupWithVersion(ResourceCategory.LOCATION_LOCALIZATION, true, identifier, "6.0.0"));
		downloadGroups.add(group(ResourceCategory.LOCATION_TALOS, true, identifier));
		// Only the soundbank group is platform specific; every group here is flagged for
		// unzipping.
		downloadGroups.add(groupPlatform(ResourceCategory.LOCATION_SOUNDBANKS, true, identifier));

		return downloadGroups;
	}

	/**
	 * A single group under FIGHT_GLOBAL, named lf-locations-6.0.0 and not flagged for unzipping.
	 */
	public static Array<DownloadGroup> getFightGlobalDownloadGroups () {
		Array<DownloadGroup> downloadGroups = new Array<>();

		downloadGroups.add(groupWithVersion(ResourceCategory.FIGHT_GLOBAL, false, "lf-locations", "6.0.0"));

		return downloadGroups;
	}

	/**
	 * Fight assets for one location: the FIGHT_LOCATION group is pinned to 8.0.0 while the talos
	 * group follows the global version, and both are flagged for unzipping.
	 */
	public static Array<DownloadGroup> getFightLocationDownloadGroups (String locationIdentifier) {
		Array<DownloadGroup> downloadGroups = new Array<>();

		downloadGroups.add(groupWithVersion(ResourceCategory.FIGHT_LOCATION, true, locationIdentifier, "8.0.0"));
		downloadGroups.add(group(ResourceCategory.FIGHT_TALOS, true, locationIdentifier));

		return downloadGroups;
	}

	/**
	 * Chooses groups by download type; offerIdentifier and rushDescriptorIdentifier are read only
	 * for MODEL_DATA, and assetIdentifier only for the other two types.
	 */
	public static Array<DownloadGroup> getAsmRushDownloadGroups (RushResourceDownloadType type, String assetIdentifier,
																 String offerIdentifier, String rushDescriptorIdentifier) {
		Array<DownloadGroup> downloadGroups = new Array<>();

		// A null type throws NullPointerException at the switch; a type with no case here returns
		// an empty array.
		switch (type) {
			case PREVIEW_ASSETS:
				downloadGroups.add(group(ResourceCategory.ASM_PREVIEW, true, assetIdentifier));
				downloadGroups.add(group(ResourceCategory.ASM_LOCALIZATION, true, assetIdentifier));
				downloadGroups.add(group(ResourceCategory.ASM_UI, true, assetIdentifier));
				break;
			case MODEL_DATA:
				// Both identifiers go in one GLOBAL_DATA group without unzipping; a null
				// identifier is dropped, because the wrapper constructor skips wrappers whose
				// identifier is null.
				downloadGroups.add(group(ResourceCategory.GLOBAL_DATA, false, id(offerIdentifier), id(rushDescriptorIdentifier)));
				break;
			case MAIN_ASSETS:
				// Talos and data groups use the global version, and soundbanks gain a platform
				// suffix; all three are flagged for unzipping.
				downloadGroups.add(group(ResourceCategory.ASM_TALOS, true, assetIdentifier));
				downloadGroups.add(groupPlatform(ResourceCategory.ASM_SOUNDBANKS, true, assetIdentifier));
				downloadGroups.add(group(ResourceCategory.ASM_DATA, true, assetIdentifier));
				break;
		}

		return downloadGroups;
	}

	/**
	 * Quest rushes pin localization, descriptor and UIX groups to 7.0.0; preview, UI, spines and
	 * soundbanks follow the global version, with a platform suffix on soundbanks.
	 */
	public static Array<DownloadGroup> getQuestRushDownloadGroups (RushResourceDownloadType type, String assetIdentifier) {
		Array<DownloadGroup> downloadGroups = new Array<>();

		switch (type) {
			case PREVIEW_ASSETS:
				downloadGroups.add(group(ResourceCategory.RUSH_PREVIEW, true, assetIdentifier));
				downloadGroups.add(groupWithVersion(ResourceCategory.RUSH_LOCALIZATION, true, assetIdentifier, "7.0.0"));
				break;
			case MODEL_DATA:
				// Unlike the ASM model data group, this descriptor group is flagged for unzipping.
				downloadGroups.add(groupWithVersion(ResourceCategory.RUSH_DESCRIPTOR, true, assetIdentifier, "7.0.0"));
				break;
			case MAIN_ASSETS:
				downloadGroups.add(group(ResourceCategory.RUSH_UI, true, assetIdentifier));
				downloadGroups.add(groupWithVersion(ResourceCategory.RUSH_UIX, true, assetIdentifier, "7.0.0"));
				downloadGroups.add(group(ResourceCategory.RUSH_SPINES, true, assetIdentifier));
				downloadGroups.add(groupPlatform(ResourceCategory.RUSH_SOUNDBANKS, true, assetIdentifier));
				break;
		}

		return downloadGroups;
	}

	/**
	 * Roadmap rushes have no PREVIEW_ASSETS case, so that type returns an empty array, and their
	 * localization group comes with the main assets rather than with a preview.
	 */
	public static Array<DownloadGroup> getRoadmapRushDownloadGroups (RushResourceDownloadType type, String assetIdentifier) {
		Array<DownloadGroup> downloadGroups = new Array<>();

		switch (type) {
			case MODEL_DATA:
				downloadGroups.add(groupWithVersion(ResourceCategory.ROADMAP_DESCRIPTOR, true, assetIdentifier, "7.0.0"));
				break;
			case MAIN_ASSETS:
				downloadGroups.add(groupWithVersion(ResourceCategory.ROADMAP_LOCALIZATION, true, assetIdentifier, "7.0.0"));
				downloadGroups.add(group(ResourceCategory.ROADMAP_UI, true, assetIdentifier));
				downloadGroups.add(groupWithVersion(ResourceCategory.ROADMAP_UIX, true, assetIdentifier, "7.0.0"));
				downloadGroups.add(group(ResourceCategory.ROADMAP_SPINES, true, assetIdentifier));
				downloadGroups.add(groupPlatform(ResourceCategory.ROADMAP_SOUNDBANKS, true, assetIdentifier));
				break;
		}

		return downloadGroups;
	}

	/**
	 * The only public factory; it builds a single-identifier group without a platform suffix,
	 * named identifier-version, so ("specs", "7.0.0") gives specs-7.0.0.
	 */
	public static DownloadGroup groupWithVersion (ResourceCategory category, boolean needsUnzip, String identifier, String version) {
		return new DownloadGroup(category, needsUnzip, idWithVersion(identifier, version));
	}

	/**
	 * Plain groups: every identifier uses the global remote version and gets no platform suffix.
	 */
	private static DownloadGroup group (ResourceCategory category, boolean needsUnzip, String... identifiers) {
		return new DownloadGroup(category, needsUnzip, identifiers);
	}

	/**
	 * Overload for pre-built wrappers; the DownloadGroup constructor skips null wrappers and
	 * wrappers with a null identifier.
	 */
	private static DownloadGroup group (ResourceCategory category, boolean needsUnzip, DownloadGroup.DownloadIdentifier ... identifiers) {
		return new DownloadGroup(category, needsUnzip, identifiers);
	}

	/**
	 * Same as group but platform specific, so built names gain -Linux, -Windows, -Mac or the
	 * application type name.
	 */
	private static DownloadGroup groupPlatform (ResourceCategory category, boolean needsUnzip, String... identifiers) {
		return new DownloadGroup(category, needsUnzip, true, identifiers);
	}
}
