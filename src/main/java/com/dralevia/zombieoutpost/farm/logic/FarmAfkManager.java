/*
 * Plays through, on game start or resume, the time the farm was away from the last sync stamp up
 * to now. With the farming pass active, seeds and forward tickets are granted by real hours, then
 * every added tile is run through repeated grow, harvest into the cart and reseed steps. Without
 * the pass it only asks FarmManager to sync growth. The sync stamp is shared with
 * FarmManager.syncFarmState, so each span of time is counted once. beforeGamePause stamps the
 * moment the game went away.
 */
package com.dralevia.zombieoutpost.farm.logic;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.farm.data.FarmGameData;
import com.dralevia.zombieoutpost.farm.data.FarmSaveData;
import com.dralevia.zombieoutpost.farm.data.FarmTileSaveData;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;

/**
 * The farming pass works the farm while the game is away: when the game starts or resumes, the
 * open farm time since the last sync is played through on every added tile (grow, harvest into
 * the cart, reseed while seeds last), and seeds and forward tickets accrue by the hour. Without
 * the pass the farm only grows and resets at a new farm day.
 */
public class FarmAfkManager implements EventListener {

    private final FarmManager farmManager;

    public FarmAfkManager(FarmManager farmManager) {
        this.farmManager = farmManager;
        // Registering here lets onGameResumed receive GameResumedEvent without any other setup.
        API.get(EventModule.class).registerEventListener(this);
    }

    public boolean isAutoWorkActive() {
        return SubscriptionSystem.isActive(Subscription.FARMING_PASS);
    }

    public void onGameStart() {
        // With the pass, the catch-up replaces the plain sync. syncFarmState skips the new-day
        // reset while the pass is active, so the catch-up is what moves tiles on across days.
        if (isAutoWorkActive()) {
            runOfflineCatchUp();
        } else {
            farmManager.syncFarmState();
        }
        // Runs after growth is settled, so the day or night look matches the clock as it is now.
        FarmManager.updateFarmDayNight();
    }

    @EventHandler
    public void onGameResumed(GameResumedEvent event) {
        onGameStart();
    }

    /**
     * Records the moment the game went away, so the catch-up starts from it.
     */
    public void beforeGamePause() {
        farmManager.syncFarmState();
    }

    public String debugRunOfflineCatchUpNowIgnoringSubscriptionWithReport() {
        return runOfflineCatchUp();
    }

    /**
     * Works out the seed and ticket grants from real elapsed hours. Tile growth uses only open
     * farm time. The fractional remainders and both stamps are stored, then the result is saved
     * and the tile visuals and cart HUD are refreshed. Returns a readable report of what happened.
     */
    private String runOfflineCatchUp() {
        FarmSaveData saveData = FarmManager.getSaveData();
        FarmGameData config = FarmManager.getConfig();
        FarmTimeManager time = farmManager.getTimeManager();
        FarmTileManager tiles = farmManager.getTileManager();
        StringBuilder report = new StringBuilder("Farm AFK catch-up");

        long now = time.getRealTimeMs();
        long last = saveData.getLastFarmStateSyncTimeMs();
        // A stamp of 0 or less means no sync has happened yet. A stamp at or after now means no
        // time has passed. In both cases the stamps are set to now and nothing is granted.
        if (last <= 0L || last >= now) {
            saveData.setLastFarmStateSyncTimeMs(now);
            saveData.setLastHerbAfkCollectedTime(now);
            return report.append("\n- no elapsed time").toString();
        }

        // Seeds and forward tickets by real hours away, keeping the fractions for next time.
        float hours = (now - last) / 3_600_000f;
        // Example: 1.5 hours away, 2 seeds per hour and a stored fraction of 0.4 give 3.4. That
        // grants 3 seeds and stores 0.4 for the next run.
        float seeds = saveData.getHerbAfkSeedFraction() + hours * config.getAfkSeedsPerHour();
        float forwards = saveData.getHerbAfkForwardTicketFraction() + hours * config.getAfkForwardTicketsPerHour();
        int seedsGranted = (int) seeds;
        int forwardsGranted = (int) forwards;
        saveData.setHerbAfkSeedFraction(seeds - seedsGranted);
        saveData.setHerbAfkForwardTicketFraction(forwards - forwardsGranted);
        saveData.setSeedsToGrant(seedsGranted);
        saveData.setForwardTicketsToGrant(forwardsGranted);
        MissionsCurrencyManager currencyManager = API.get(MissionsCurrencyManager.class);
        if (seedsGranted > 0) currencyManager.addCurrency(CustomCurrency.SEED, seedsGranted, "farm_afk");
        if (forwardsGranted > 0) currencyManager.addCurrency(CustomCurrency.FORWARD_TICKET, forwardsGranted, "farm_afk");

        // Growth counts only open farm time between the stamps, while the grants above count real
        // hours.
        float openSeconds = time.getOpenTimeBetween(last, now) / 1000f;
        float cycle = tiles.getGrowthCycleSeconds();
        int seedCost = Math.max(0, config.getSeedCost());
        int harvestedTotal = 0;
        int planted = 0;

        for (int i = 0; i < tiles.getTileCount(); i++) {
            FarmTileSaveData tile = saveData.getTileSaveData().get(i);
            // Each added, unlocked tile gets the whole open span separately. The tiles share the
            // seed balance and the cart room.
            if (tiles.isLocked(i) || !tile.isAdded()) continue;
            float remaining = openSeconds;
            while (true) {
                if (!tile.isHasSeed()) {
                    // When seeds run out, the tile stays empty for the rest of the span. A cost of
                    // 0 reseeds for free.
                    if (CustomCurrencyBank.getAmount(CustomCurrency.SEED) < seedCost) break;
                    if (seedCost > 0) {
                        currencyManager.purchase(Cost.make(CustomCurrency.SEED, seedCost), "farm_afk_reseed", "farm");
                    }
                    tile.setHasSeed(true);
                    // The yield is at least 1, so a harvest can always finish a seed.
                    tile.setTotalYield(Math.max(1, config.getTileYield()));
                    planted++;
                }
                // Growth needed to finish the cycle. Example: a 600 s cycle with 200 s grown needs
                // 400 s. With 1000 s remaining, the tile completes and 600 s are left for the next
                // pass.
                float need = Math.max(0f, cycle - tile.getGrowthSeconds());
                if (remaining < need) {
                    // Not enough time to finish: the tile keeps the partial growth and the tile's
                    // loop ends.
                    tile.setGrowthSeconds(tile.getGrowthSeconds() + remaining);
                    break;
                }
                remaining -= need;
                tile.setGrowthSeconds(cycle);
                // Cart room is read fresh on every pass, so tiles earlier in the order fill the
                // cart first.
                int room = FarmManager.getCartMaxItems() - FarmManager.getCartPendingCount();
                int amount = Math.min(tiles.getHarvestableAmount(i), room);
                if (amount > 0) {
                    // Goes through harvestIntoCart, which clears the seed once the whole yield is
                    // harvested. That is what allows a reseed on the next pass.
                    harvestedTotal += farmManager.harvestIntoCart(i, amount);
                }
                // A tile still holding yield means the cart is full; nothing more can happen.
                if (tile.isHasSeed()) break;
            }
        }

        // Both stamps move to now, so a later syncFarmState or catch-up does not grow the same
        // span again.
        saveData.setLastFarmStateSyncTimeMs(now);
        saveData.setLastHerbAfkCollectedTime(now);
        API.get(SaveData.class).save();
        tiles.updateTilesVisualStates();
        FarmManager.updateCartProgress();

        return report
                .append("\n- open farm seconds: ").append(openSeconds)
                .append("\n- seeds granted: ").append(seedsGranted)
                .append("\n- forward tickets granted: ").append(forwardsGranted)
                .append("\n- seeds planted: ").append(planted)
                .append("\n- herbs harvested into cart: ").append(harvestedTotal)
                .toString();
    }
}
