/*
 * Holds a count for each mission currency and saves it to JSON and loads it back through libGDX's
 * Json.Serializable.
 */
package com.dralevia.zombieoutpost.logic.missions.currency;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectIntMap;

public class MissionCurrencyBank implements Json.Serializable {

	private ObjectIntMap<MissionCurrencyType> bank = new ObjectIntMap<>();

	public ObjectIntMap<MissionCurrencyType> getBank() {
		return bank;
	}

	public int getAmount(MissionCurrencyType type) {
		return bank.get(type, 0);
	}

	/**
	 * Both signs add amount to the stored value, starting from 0 for an absent type, so a spend is
	 * passed as a negative amount.
	 */
	public void delta(MissionCurrencyType type, int amount) {
		if(amount > 0) {
			bank.getAndIncrement(type, 0, amount);
		}
		else {
			bank.getAndIncrement(type, 0, amount);
		}
	}

	public boolean unlockedCurrency(MissionCurrencyType type) {
		// Any stored entry counts as unlocked, even with a zero balance; only an absent type gives
		// the -1 default, so resetAmount also unlocks a type.
		return bank.get(type, -1) != -1;
	}

	public boolean hasUnlockedCurrency() {
		for (MissionCurrencyType missionCurrencyType : MissionCurrencyType.getCache()) {
			if(unlockedCurrency(missionCurrencyType)){
				return true;
			}
		}

		return false;
	}

	public void resetAmount(MissionCurrencyType bonesType) {
		bank.put(bonesType, 0);
	}

	@Override
	public void write(Json json) {
		json.writeArrayStart("currencies");
		{
			for (ObjectIntMap.Entry<MissionCurrencyType> entry : bank) {
				json.writeObjectStart();
				json.writeValue("type", entry.key);
				json.writeValue("amount", entry.value);
				json.writeObjectEnd();
			}
		}
		json.writeArrayEnd();
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		// Loaded amounts are added to what the bank already holds instead of replacing it, so 3
		// held plus 5 saved gives 8.
		for (JsonValue currencyData : jsonData.get("currencies")) {
			MissionCurrencyType type = json.readValue(MissionCurrencyType.class, currencyData.get("type"));
			int amount = currencyData.getInt("amount");
			bank.getAndIncrement(type, 0, amount);
		}
	}
}
