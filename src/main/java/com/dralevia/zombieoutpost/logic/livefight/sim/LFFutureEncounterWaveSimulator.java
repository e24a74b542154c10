/*
 * Simulates the boss wave a fixed number of encounters ahead in the current location. If that
 * simulated fight is won, a speed boost is added to the live fight, and it is removed once play
 * reaches that encounter. Stat changes mark the state dirty and wait out a cooldown; offer changes
 * mark it dirty and fill the cooldown so a run starts on the next tick. No run starts and nothing
 * is marked dirty while the speed manager reports a speed-up. Each result is freed in the callback
 * right after use.
 */
package com.dralevia.zombieoutpost.logic.livefight.sim;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.offers.campaigns.events.OfferStateChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightWaveChangedEvent;
import com.dralevia.zombieoutpost.logic.stat.PlayerStatsChangedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LFFutureEncounterWaveSimulator implements EventListener {
    private static final Logger log = LoggerFactory.getLogger(LFFutureEncounterWaveSimulator.class);

    private static final String FUTURE_ENCOUNTER_BOOST_KEY = "lf-future-encounter-speed-boost";
    /**
     * Seconds between simulation starts, counted only while no simulation is running.
     */
    private static final float COOLDOWN = 25f;
    /**
     * With 66 steps per tickSimulation call, each tick advances 66 / 30 = 2.2 simulated seconds.
     */
    private static final float DELTA = 1f/30f;
    /**
     * Distance, in global encounter indices, to the encounter whose boss is simulated.
     */
    private static final int JUMP_AMOUNT = 30;
    /**
     * Lookahead used to skip starts near the end of the current location.
     */
    private static final int OVERSHOOT_TOLERANCE_AMOUNT = 20;

    private boolean dirty = false;
    private float cooldownTimer;
    private final LFBackgroundSim backgroundSimulator;
    /**
     * The simulated encounter's global index. It is used both for logging and for deciding when to
     * remove the boost.
     */
    private int speedBoostUntilEncounterGlobalIndex;

    public LFFutureEncounterWaveSimulator() {
        this.backgroundSimulator = new LFBackgroundSim(result -> {
            if(result.isVictory()) {
                // The boost uses the same key that onLevelReached removes. A loss adds nothing.
                LiveFightSystem.get().getSpeedManager().addOrRefreshBoost(FUTURE_ENCOUNTER_BOOST_KEY, 1.35f, 0f);
            }
            final LiveFightSystem.EncounterAddress encounterAddress = LiveFightSystem.toEncounterAddress(speedBoostUntilEncounterGlobalIndex);
            log.info("Finished simulation of boss fight {}-{}",
                    encounterAddress.getLevelIndex(), encounterAddress.getEncounterIndex());
            // Nothing keeps the result, so it goes straight back to the pool.
            WaveSimulationResult.free(result);
        });

        // listen to events
        API.get(EventModule.class).registerEventListener(this);
    }

    public void tick(float delta) {
        // While a run is active only the simulation advances, and the cooldown does not
        // accumulate.
        if(backgroundSimulator.isRunningSimulation()) {
            backgroundSimulator.tickSimulation(DELTA);
            return;
        }

        cooldownTimer += delta;

        if(dirty) {
            if(cooldownTimer >= COOLDOWN) {
                // Dirty is cleared and the timer reset even when start skips the run, so a skipped
                // attempt waits for the next dirty signal and a fresh cooldown.
                setDirty(false);
                start();
                cooldownTimer = 0;
            }
        }
    }

    @EventHandler
    public void onLevelReached(LiveFightWaveChangedEvent event) {
        // The boost is dropped on the wave-change event where the global index equals the
        // simulated encounter exactly.
        if(LiveFightSystem.getGlobalEncounterIndex() == speedBoostUntilEncounterGlobalIndex) {
            LiveFightSystem.get().getSpeedManager().removeBoost(FUTURE_ENCOUNTER_BOOST_KEY);
        }
    }

    @EventHandler
    public void onStatChange(PlayerStatsChangedEvent event) {
        setDirty(true);
    }

    /**
     * While sped up, any request is turned into false, so changes made during a boost are dropped
     * rather than queued.
     */
    public void setDirty(boolean dirty) {
        if(LiveFightSystem.get().getSpeedManager().isSpedUp()) {
            this.dirty = false;
        } else {
            this.dirty = dirty;
        }
    }

    public void start() {
        if(backgroundSimulator.isRunningSimulation()) {
            log.info("Simulation already in progress, skipping start");
            return;
        }

        if(LiveFightSystem.get().getSpeedManager().isSpedUp()) return;

        // Example: at global index 100, index 120 is checked first and then index 130. If either
        // maps to a later location than the current one, nothing is simulated.
        final int globalEncounterIndex = LiveFightSystem.getGlobalEncounterIndex();
        final int currentLocationIndex = LiveFightSystem.getSave().getLocation();

        {
            // check for end
            final LiveFightSystem.EncounterAddress tolerancedAddress = LiveFightSystem.toEncounterAddress(globalEncounterIndex + OVERSHOOT_TOLERANCE_AMOUNT);
            final int locationAtTolerance = tolerancedAddress.getLocationIndex();

            if(locationAtTolerance > currentLocationIndex) {
                // the location is too short
                log.info("Too close to end of current location, skipping simulation");
                return;
            }
        }

        final int futureEncounterGlobalIndex = globalEncounterIndex + JUMP_AMOUNT;
        final LiveFightSystem.EncounterAddress futureEncounterAddress = LiveFightSystem.toEncounterAddress(futureEncounterGlobalIndex);

        final int locationAtFutureEncounter = futureEncounterAddress.getLocationIndex();
        if(locationAtFutureEncounter > currentLocationIndex) {
            // location is overshooting
            log.info("Location overshoot detected, skipping simulation");
            return;
        }

        // Set only after both location checks pass, so a skipped start keeps the previous target.
        this.speedBoostUntilEncounterGlobalIndex = futureEncounterGlobalIndex;

        final int futureEncounterLevelIndex = futureEncounterAddress.getLevelIndex();
        final int futureEncounterIndex = futureEncounterAddress.getEncounterIndex();

        // The lookup goes through the current location's data; the checks above ensure the future
        // encounter's location index is not past the current one.
        final LFightWaveData bossWaveData =
                LiveFightSystem.getCurrentLocationData().getLevel(futureEncounterLevelIndex)
                        .getEncounter(futureEncounterIndex).getBossWave();

        backgroundSimulator.simulateWave(bossWaveData);
    }

    @EventHandler
    public void onOffer(OfferStateChangedEvent event) {
        final String offerId = event.getOfferId();

        // Events without an offer id are ignored.
        if(offerId == null) return;

        setDirty(true);
        // Filling the timer lets the next tick start a run at once, provided no run is active and
        // no speed-up cleared the dirty flag.
        cooldownTimer = COOLDOWN;
    }
}
