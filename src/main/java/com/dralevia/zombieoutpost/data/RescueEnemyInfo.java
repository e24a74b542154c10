/*
 * Parses a rescue enemy's title and equipped gear skins from XML. Each skin entry becomes a
 * military gear item, stored under the slot that the skin's game data names.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

import java.util.Iterator;
import java.util.Locale;

public class RescueEnemyInfo {
	private final ObjectMap<MilitarySlot, MilitaryGear> equipment = new ObjectMap<>();
	private String title;

	public RescueEnemyInfo(XmlReader.Element data) {
		parseEquippedSkins(data);
	}

	public ObjectMap<MilitarySlot, MilitaryGear> getEquipment() {
		return equipment;
	}

	public String getTitle() {
		return title;
	}

	private void parseEquippedSkins(XmlReader.Element data) {
		XmlReader.Element skins = data.getChildByName("equipSkins");
		// Read before the equipSkins check, so the title is set (empty by default) even when the
		// enemy has no gear.
		title = data.getAttribute("title", "");
		if (skins == null) return;

		ObjectMap<String, MilitaryGearSkinData> weapons = GameData.get().getMilitaryGearSkinsMap();
		Iterator<XmlReader.Element> children = skins.getChildrenByName("skin").iterator();
		while (children.hasNext()) {
			XmlReader.Element item = children.next();
			String skin = item.getAttribute("name");
			// A missing rarity defaults to RUSTED's name. Locale.US keeps upper-casing independent
			// of the device locale, so the result matches the enum constant names.
			String rarityName = item.getAttribute("rarity", RarityStyle.RUSTED.name())
				.toUpperCase(Locale.US);
			int level = item.getInt("level", 0);
			MilitaryRarity rarity = MilitaryRarity.valueOf(rarityName);
			// The skin name must exist in the game's skin map, and its slot there decides the key.
			// If two skins share a slot, only the later one is kept.
			MilitarySlot slot = weapons.get(skin).getMilitarySlot();

			equipment.put(slot, instantiateEquipItem(slot, rarity, skin, level));
		}
	}

	private static MilitaryGear instantiateEquipItem(MilitarySlot slot, MilitaryRarity rarity, String skinName, int level) {
		MilitaryGear item = new MilitaryGear();
		item.setSlot(slot);
		item.setSkin(skinName);
		item.setLevel(level);
		item.setRarity(rarity);
		return item;
	}
}
