/*
 * Listens for equipment, pet, drone, book, tactical, specialization, skin, character and perk
 * events that can change the player's combat power, and routes each one into a single shared
 * routine. That routine defers its work to the libGDX application thread. There it recomputes
 * power and records a new all-time high in the missions save data. Then it broadcasts a
 * PlayerStatsChangedEvent with no payload. No handler reads its event's data, so every handler
 * reacts the same way.
 */
package com.dralevia.zombieoutpost.logic.stat;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.PermanentPerkUpgradedEvent;
import com.dralevia.zombieoutpost.events.SkinsSetCollectedEvent;
import com.dralevia.zombieoutpost.events.missions.CharacterUnlockEvent;
import com.dralevia.zombieoutpost.events.missions.MilitaryGearSkinEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.PowerReachedEvent;
import com.dralevia.zombieoutpost.events.missions.SkinUnlockedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalAddedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BooksLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DroneEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronePartEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronePartFoundEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DroneUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronesLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.militarygear.MilitaryGearEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.militarygear.MilitaryGearLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.militarygear.MilitaryGearUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetAddedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetsLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalUnequippedEvent;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.specialization.events.SpecializationAcceptEvent;
import com.dralevia.zombieoutpost.specialization.events.SpecializationBuildResetEvent;
import com.dralevia.zombieoutpost.specialization.events.SpecializationRerollAllEvent;
import com.dralevia.zombieoutpost.specialization.events.SpecializationRerollStatEvent;

/**
 * Holds no fields; the high-water mark lives in the saved missions data, so the listener itself
 * keeps no state between events.
 */
public class GlobalStatChangeListener implements EventListener {

    public GlobalStatChangeListener() {
        // Registration happens in the constructor, so creating an instance is all that is needed
        // to start receiving the handlers below.
        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * Shared by every handler below; none of them passes event data, so this routine works only
     * from the current save state.
     */
    private void onStatChangeEvent() {
        // Deferring with postRunnable runs the work later on the application thread instead of
        // inside the event dispatch. Each event posts its own runnable, so several changes in one
        // frame trigger several recomputations and several stats events.
        Gdx.app.postRunnable(() -> {
            // The high-water mark is updated before the stats event is fired, so anything reacting
            // to that event reads the already raised stored maximum.
            updateHighestReachedPower();
            API.get(EventModule.class).quickFire(PlayerStatsChangedEvent.class);
        });
    }

    /**
     * Compares freshly computed power against the stored maximum and only ever raises it. Example:
     * stored 1200 and computed 1500 stores 1500 and fires PowerReachedEvent(1500, 1200). A
     * computed 1100 leaves 1200 untouched and fires nothing.
     */
    private void updateHighestReachedPower() {
        // The missions data object is fetched and mutated in place; the new maximum is set on it,
        // not on a copy held here.
        MissionsSaveData missions = API.get(SaveData.class).get().getMissionsData();
        long formerHighestPower = missions.getHighestPowerReached();
        long powerReached = FightBalanceFormulas.calculatePower();

        // The strict comparison means reaching exactly the previous maximum fires no event.
        if(powerReached > formerHighestPower) {
            missions.setHighestPowerReached(powerReached);
            // Passes both the new and the former value, so receivers can tell how far the record
            // moved.
            PowerReachedEvent.fire(powerReached, formerHighestPower);
        }
    }

    // region specific change events

    @EventHandler
    public void onGearEquipped(MilitaryGearEquippedEvent event) {
        // The event parameter is required for handler dispatch by type but is otherwise ignored.
        onStatChangeEvent();
    }

    @EventHandler
    public void onTacticalEnhanced(TacticalEnhancedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onTacticalEquipped(TacticalEquippedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onTacticalUnequipped(TacticalUnequippedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onMilitaryGearSkinEquippedEvent(MilitaryGearSkinEquippedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onTacticalLoadoutChanged(TacticalLoadoutChangedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onMilitaryGearUnequipped(MilitaryGearUnequippedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onMilitaryGearLoadoutChanged(MilitaryGearLoadoutChangedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onBookEquipped(BookEquippedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onBookUnequipped(BookUnequippedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onBookEnhanced(BookEnhancedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onBooksLoadoutChanged(BooksLoadoutChangedEvent event) {
        onStatChangeEvent();
    }

    /**
     * Specialization events (accept, reset, reroll stat, reroll all) count as stat sources
     * alongside gear and companions.
     */
    @EventHandler
    public void onSpecializationAccept(SpecializationAcceptEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onSpecializationBuildReset(SpecializationBuildResetEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onPetEquipped(PetEquippedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onPermanentPerkUpgraded(PermanentPerkUpgradedEvent event) {
        // Permanent perk upgrades, skin set completion, character unlocks and single skin unlocks
        // all feed the same power recomputation.
        onStatChangeEvent();
    }

    @EventHandler
    public void onSkinsSetCollected(SkinsSetCollectedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onCharacterUnlock(CharacterUnlockEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onSkinUnlocked(SkinUnlockedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onDroneEquipped(DroneEquippedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onDroneUnequipped(DroneUnequippedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onDronePartEnhanced(DronePartEnhancedEvent event) {
        onStatChangeEvent();
    }

    /**
     * Finding a drone part is handled here as well as enhancing one, so a part pickup alone
     * triggers a recomputation.
     */
    @EventHandler
    public void onDronePartFound(DronePartFoundEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onDronesLoadoutChanged(DronesLoadoutChangedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onTacticalAdded(TacticalAddedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onPetAdded(PetAddedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onSpecializationRerollStat(SpecializationRerollStatEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onSpecializationRerollAll(SpecializationRerollAllEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onPetUnequipped(PetUnequippedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onPetEnhanced(PetEnhancedEvent event) {
        onStatChangeEvent();
    }

    @EventHandler
    public void onPetsLoadoutChanged(PetsLoadoutChangedEvent event) {
        // Loadout change events are handled separately from equip and unequip, so a loadout swap
        // triggers its own recomputation.
        onStatChangeEvent();
    }

    // endregion

}
