/*
 * Steps one ArenaFight at a time from game tick events. The constructor registers the instance
 * with EventModule, and setupSimulation wires up the listeners, seeds the fight and sets
 * simulating. From then on onTick steps the fight until a victory or defeat callback, or an
 * exception, clears the flag. Only one fight can run at a time, so callers check
 * canStartSimulation or the boolean that setupSimulation returns. The same ArenaFight object is
 * reused for every simulation.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.logic.arena.ArenaFight;
import com.dralevia.zombieoutpost.logic.arena.event.IArenaFightListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a Team Brawl fight off-screen, advancing it several fixed steps per game tick.
 */
public class ClanWarTeamBrawlFightBackgroundSim implements EventListener {
    /**
     * Up to 128 steps of 1/60 s each per game tick, so one tick advances about 128 × 0.016666668 ≈
     * 2.13 s of fight time.
     */
    private static final int PER_FRAME_TICK_AMOUNT = 128;
    private static final Logger log = LoggerFactory.getLogger(ClanWarTeamBrawlFightBackgroundSim.class);

    private final ArenaFight fight = new ArenaFight();
    /**
     * Set by setupSimulation and cleared by endListener or by an exception; it blocks a second
     * setup while a fight runs.
     */
    private boolean simulating;
    /**
     * Added again on every setup; clearing simulating here stops the loop in update within the
     * same tick.
     */
    private final IArenaFightListener endListener = new IArenaFightListener() {
        @Override
        public void onVictory() {
            simulating = false;
        }

        @Override
        public void onDefeat() {
            simulating = false;
        }
    };

    /**
     * Registration lets GameTickEvent reach onTick.
     */
    public ClanWarTeamBrawlFightBackgroundSim() {
        API.get(EventModule.class).registerEventListener(this);
    }

    public boolean canStartSimulation() {
        return !simulating;
    }

    public boolean setupSimulation(IFightData player, IFightData bot, String seed, IArenaFightListener listener) {
        if (simulating) {
            log.info("Team brawl fight simulation already running");
            return false;
        }

        // Old listeners are removed first, so callbacks from an earlier simulation do not fire for
        // this one.
        fight.clearListeners();
        fight.addListener(listener);
        fight.addListener(endListener);
        fight.addListener(fight.getBoostListener());
        fight.setupFight(player, bot, seed);
        // Set only after setupFight returns, so if setupFight throws, simulating stays false.
        simulating = true;
        return true;
    }

    @EventHandler
    public void onTick(GameTickEvent event) {
        if (simulating) {
            update();
        }
    }

    private void update() {
        try {
            int count = 0;
            // simulating is checked before every step, so stepping stops as soon as the end
            // callback runs instead of going on with a finished fight.
            while (count < PER_FRAME_TICK_AMOUNT && simulating) {
                // fixed 60 fps step
                fight.update(0.016666668F);
                count++;
            }
        } catch (Exception e) {
            simulating = false;
            log.error("Exception in team brawl fight simulation", e);
        }
    }
}
