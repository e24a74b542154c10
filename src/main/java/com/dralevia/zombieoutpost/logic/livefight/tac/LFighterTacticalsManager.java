/*
 * Ties a FighterTacticalsManager to engine events so that its boosts follow the saved tactical
 * loadout. Core data readiness and any loadout change both rebuild the whole set from the saved
 * loadout, while single equip and unequip events add or remove one boost.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalUnequippedEvent;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.realtimefight.RealTimeFightSimulator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LFighterTacticalsManager extends FighterTacticalsManager implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(LFighterTacticalsManager.class);

    public LFighterTacticalsManager(RealTimeFightSimulator simulator, Supplier<LiveFighter> ownerSupplier, ILFTacticalEffectListener tacticalEffectListener) {
        super(simulator, ownerSupplier, tacticalEffectListener);
    }


    /**
     * Builds the first boost set once core data is ready; initFromCurrentLoadout reads the loadout
     * through TacticalsManager's save data.
     */
    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent event) {
        initFromCurrentLoadout();
    }

    @EventHandler
    public void onTacEquip(TacticalEquippedEvent event) {
        equipTactical(event.getItem());
    }

    /**
     * Has no effect when the tactical has no active boost.
     */
    @EventHandler
    public void onTacUnequipped(TacticalUnequippedEvent event) {
        unequipTactical(event.getItem());
    }

    /**
     * Drops every current boost and rebuilds from the saved loadout instead of comparing the old
     * slots with the new ones.
     */
    @EventHandler
    public void onTacLoadoutChange(TacticalLoadoutChangedEvent event) {
        log.debug("Loadout changed, reinitializing tacticals");
        initFromCurrentLoadout();
    }


}
