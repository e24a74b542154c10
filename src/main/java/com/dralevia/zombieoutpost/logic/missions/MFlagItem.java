/*
 * Flag equipment item that stores level, tier and unlock state. It adds these under short JSON
 * keys to the base item's fields, and looks up its title, description, icons and base stat from
 * mission game data by its name. getActiveStats rebuilds its stat map from balance tables on each
 * call: HP and attack from tier and level, every anti-stat from tier, and the flag's base stat, if
 * any, from tier.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.FlagItemData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;

public class MFlagItem extends MEquipItem {

	private boolean isUnlocked;

	/** Tier of flag determines its rarity */
	private int tier;

	/** Stats of flag */
	private final ObjectFloatMap<MStat> stats = new ObjectFloatMap<>();

	public int getTier() {
		return tier;
	}

	public void setTier(int tier) {
		this.tier = tier;
	}

	public boolean isUnlocked() {
		return isUnlocked;
	}

	public void setUnlocked(boolean unlocked) {
		isUnlocked = unlocked;
	}

	@Override
	public void write (Json json) {
		super.write(json);
		// Keys must match read, which uses getInt and getBoolean without defaults and so expects
		// all three present.
		json.writeValue("l", level);
		json.writeValue("t", tier);
		json.writeValue("ul", isUnlocked);
	}

	@Override
	public void read (Json json, JsonValue jsonData) {
		super.read(json, jsonData);

		level = jsonData.getInt("l");
		tier = jsonData.getInt("t");
		isUnlocked = jsonData.getBoolean("ul");
	}

	@Override
	public String getTitle() {
		return GameData.get().getMissionGameData().getFlagItemData(name).getTitle();
	}

	public String getDescription() {
		return GameData.get().getMissionGameData().getFlagItemData(name).getDescription();
	}

	public MRarity getRarity() {
		// Rarity is always derived from tier rather than stored.
		return MRarity.from(tier);
	}

	@Override
	public Drawable getIcon () {
		return GameData.get().getMissionGameData().getFlagItemData(name).getIcon();
	}

	public Drawable getFlagIcon() {
		return GameData.get().getMissionGameData().getFlagItemData(name).getFlagIcon();
	}

	@Override
	public MissionItemData.ItemSlot getSlot () {
		return MissionItemData.ItemSlot.FLAG;
	}

	public MStat getBaseStat () {
		return GameData.get().getMissionGameData().getFlagItemData(name).getBaseStat();
	}

	@Override
	public ObjectFloatMap<MStat> getActiveStats () {
		FlagItemData flagItemData = GameData.get().getMissionGameData().getFlagItemData(name);
		// The same map instance is cleared and refilled on each call, so a map held from an
		// earlier call changes too.
		stats.clear();

		stats.put(MStat.HP, MissionBalance.Flags.getHPBoost(tier, level));
		stats.put(MStat.ATK, MissionBalance.Flags.getAttackBoost(tier, level));

		for (MStat stat : MStat.ANTI_STATS) {
			stats.put(stat, MissionBalance.Flags.getOtherStatsValue(tier));
		}

		// Put last, so if the base stat is also an anti-stat its base value replaces the tier
		// value set above.
		if (flagItemData.getBaseStat() != null) {
			stats.put(flagItemData.getBaseStat(), MissionBalance.Flags.getBaseStatValue(tier));
		}

		return stats;
	}
}
