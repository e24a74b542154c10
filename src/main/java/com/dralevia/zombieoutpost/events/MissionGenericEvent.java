/*
 * Base for mission events that attach a snapshot of the player's mission progress to tracking.
 * configure reads loot counts, gameplay time, shovel levels, mission level and power from the
 * currency bank, the save data and the balance formulas at the moment it is called. A subclass
 * must therefore call it after obtaining its instance and before firing, as the loot event does.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;

public abstract class MissionGenericEvent extends Event {

	// how many loot items player has left
	@TrackingField(fieldName = "remaining_loots")
	private int remainingLoots;

	// how many loot items player has used in total
	@TrackingField(fieldName = "total_loots")
	private int totalLoots;

	@TrackingField(fieldName = "mission_gameplay_time")
	private int missionGameplayTime;

	@TrackingField(fieldName = "blade_level")
	private int bladeLevel;

	@TrackingField(fieldName = "handle_level")
	private int handleLevel;

	/**
	 * These two fields go only to the tracker for character values. The five fields above go only
	 * under TrackingField.
	 */
	@AppsflierTrackingField(fieldName = "character_level")
	private int missionLevel;

	@AppsflierTrackingField(fieldName = "character_power")
	private int playerPower;


	/**
	 * missionLevel casts the stored level to int before adding one, so a stored level of 0 reports
	 * 1 and any fractional part is dropped. Gameplay time and power are narrowed to int by a cast
	 * in the same way.
	 */
	protected void configure() {
		this.remainingLoots = CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL);
		this.totalLoots = API.get(SaveData.class).get().getMissionsData().getLootsUsed();
		this.missionGameplayTime = (int) (API.get(SaveData.class).get()).missionsGameplayTime;
		this.bladeLevel = API.get(SaveData.class).get().getMissionsData().getShovelLevel();
		this.handleLevel = API.get(SaveData.class).get().getMissionsData().getShovelLevelForSkin();
		this.missionLevel = (int) API.get(SaveData.class).get().getMissionsData().getLevel() + 1;
		this.playerPower = (int) FightBalanceFormulas.calculatePower();
	}
}
