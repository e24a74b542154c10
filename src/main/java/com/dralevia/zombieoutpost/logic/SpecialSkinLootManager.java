/*
 * Merges skin drop chances from several named sources and rolls one skin from them. Each skin
 * keeps one chance per source, and its effective chance in skinChances is the largest of these.
 * inject adds or overwrites a source's chances and remove withdraws them, dropping skins no source
 * still offers. Already unlocked skins are skipped, and an unlock event removes a skin entirely.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.SkinUnlockedEvent;

public class SpecialSkinLootManager implements EventListener {
	private final ObjectMap<String, SkinOriginData> skinOrigins;
	private final ObjectFloatMap<String> skinChances;

	public SpecialSkinLootManager() {
		this.skinOrigins = new ObjectMap<>();
		this.skinChances = new ObjectFloatMap<>();
		// Registering here lets SkinUnlockedEvent reach onSkinDropped from construction on.
		API.get(EventModule.class).registerEventListener(this);
	}

	public ObjectFloatMap<String> getSkinChances() {
		return skinChances;
	}

	/**
	 * Injecting again under the same name overwrites that source's chance per skin; skins it omits
	 * keep their earlier chance from it.
	 */
	public void inject(String injectedBy, ObjectFloatMap<String> chances) {
		ObjectSet<String> alreadyUnlockedSkins = API.get(SaveData.class)
				.get().getMissionsData().getUnlockedMilitaryGearSkins();
		for (ObjectFloatMap.Entry<String> chanceEntry : chances.entries()) {
			String skinId = chanceEntry.key;
			float chance = chanceEntry.value;

			if (alreadyUnlockedSkins.contains(skinId)) continue;

			SkinOriginData originData = skinOrigins.get(skinId);
			if (originData == null) {
				originData = new SkinOriginData();
				skinOrigins.put(skinId, originData);
			}
			originData.put(injectedBy, chance);
			// For example, 0.1 from one source and 0.3 from another gives 0.3; removing the second
			// brings it back to 0.1.
			skinChances.put(skinId, originData.getMaxChance());
		}
	}


	@EventHandler
	public void onSkinDropped(SkinUnlockedEvent event) {
		String skinName = event.getSkinName();
		skinChances.remove(skinName, 0.0f);
		skinOrigins.remove(skinName);
	}

	public void remove(String injectedBy) {
		Array<String> skinsWithNoOrigins = new Array<>();
		for (ObjectMap.Entry<String, SkinOriginData> origin : skinOrigins) {
			String skinId = origin.key;
			SkinOriginData originData = origin.value;
			if (!originData.contains(injectedBy)) continue;

			originData.remove(injectedBy);
			float chance = originData.getMaxChance();
			if (originData.isEmpty()) {
				skinChances.remove(skinId, 0.0f);
				skinsWithNoOrigins.add(skinId);
			} else {
				skinChances.put(skinId, chance);
			}
		}

		// Removal waits until after the loop so skinOrigins is not changed while being iterated.
		for (String skinId : skinsWithNoOrigins) {
			skinOrigins.remove(skinId);
		}
	}

	public String rollSkin() {
		float totalDropChance = calculateTotalDropChance();

		if (totalDropChance <= 0f) {
			return null;
		}

		// First stage: a drop happens with probability equal to the summed chance, so a total of 1
		// or more always drops.
		if (MathUtils.random() >= totalDropChance) {
			return null;
		}


		// Second stage weights by chance in map iteration order: with 0.1 then 0.3, a roll of 0.2
		// passes 0.1 and lands on the second entry at 0.4.
		float roll = MathUtils.random() * totalDropChance;

		float accumulatedChance = 0f;
		for (ObjectFloatMap.Entry<String> dropEntry : skinChances.entries()) {
			accumulatedChance += dropEntry.value;
			if (roll <= accumulatedChance) {
				return dropEntry.key;
			}
		}

		return null;
	}

	private float calculateTotalDropChance() {
		float total = 0;
		for (ObjectFloatMap.Entry<String> dropEntry : skinChances.entries()) {
			total += dropEntry.value;
		}

		return total;
	}

	private static class SkinOriginData {
		private final ObjectFloatMap<String> originChances;

		public SkinOriginData() {
			this.originChances = new ObjectFloatMap<>();
		}

		public void put(String originId, float chance) {
			originChances.put(originId, chance);
		}

		public void remove(String originId) {
			originChances.remove(originId, 0.0f);
		}

		public boolean contains(String originId) {
			return originChances.containsKey(originId);
		}

		public boolean isEmpty() {
			return originChances.size == 0;
		}

		/**
		 * Starts at 0, so an empty or all non-positive origin set reports 0.
		 */
		public float getMaxChance() {
			float maxChance = 0f;
			for (ObjectFloatMap.Entry<String> entry : originChances) {
				if (entry.value > maxChance) {
					maxChance = entry.value;
				}
			}
			return maxChance;
		}
	}
}
