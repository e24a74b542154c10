/*
 * Keeps the live-fight fighter boosts in step with the player's saved drone and pet loadout. The
 * constructor passes its dependencies to the superclass and then registers with the event module.
 * After that, core-data-ready and every drone or pet equip, unequip or loadout-change event
 * rebuilds the boosts from scratch through initFromCurrentLoadout.
 */
package com.dralevia.zombieoutpost.logic.livefight.boost;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.drones.DroneEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DroneUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronesLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetsLoadoutChangedEvent;
import com.dralevia.zombieoutpost.logic.fightboost.FighterBoostManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.realtimefight.RealTimeFightSimulator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LFBoostsManager extends FighterBoostManager implements EventListener {

	private static final Logger log = LoggerFactory.getLogger(LFBoostsManager.class);

	public LFBoostsManager(RealTimeFightSimulator realTimeFightSimulator, Supplier<LiveFighter> playerSupplier, ILFTacticalEffectListener listener) {
		super(realTimeFightSimulator, playerSupplier, listener);
		// This registration connects every handler below to the event module; without it none of
		// them fires.
		API.get(EventModule.class).registerEventListener(this);
	}

	@EventHandler
	public void onCoreDataReady(CoreDataReadyEvent event) {
		initFromCurrentLoadout();
	}

	@EventHandler
	public void onDroneEquip(DroneEquippedEvent droneEquippedEvent) {
		initFromCurrentLoadout();
	}

	@EventHandler
	public void onDroneUnEquip(DroneUnequippedEvent droneUnequippedEvent) {
		initFromCurrentLoadout();
	}

	@EventHandler
	public void onDroneLoadoutChange(DronesLoadoutChangedEvent dronesLoadoutChangedEvent) {
		initFromCurrentLoadout();
	}

	/**
	 * This overload shares its name with the drone-equip handler but takes PetEquippedEvent, so
	 * equipping a pet also triggers a rebuild.
	 */
	@EventHandler
	public void onDroneEquip(PetEquippedEvent petEquippedEvent) {
		initFromCurrentLoadout();
	}

	@EventHandler
	public void onPetUnequip(PetUnequippedEvent petUnequippedEvent) {
		initFromCurrentLoadout();
	}

	@EventHandler
	public void onPetLoadoutChange(PetsLoadoutChangedEvent petsLoadoutChangedEvent) {
		initFromCurrentLoadout();
	}

	/**
	 * Fresh fight data is built from the current save on every call and handed to the superclass's
	 * initFromFightData. The boosts therefore follow whatever loadout is saved at that moment, and
	 * none of the handlers above reads its event argument.
	 */
	public void initFromCurrentLoadout() {
		SaveData saveData = API.get(SaveData.class);
		initFromFightData(saveData.get().generateFightData());
	}

}
