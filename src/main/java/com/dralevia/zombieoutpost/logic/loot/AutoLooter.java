/*
 * Runs automatic looting on a timer. Each time the timer reaches the looting system's loot
 * duration, it spends a batch of shovels through the LootingSystem and rolls that many gear items.
 * Items that pass the auto-loot filter are queued and the rest are sold. The waitingForQueueSpace
 * flag pauses the timer once the loot queue is full, and the RemovedFromLootQueueEvent handler
 * clears it only when the queue is empty. Looting stops and AutolootExhaustedEvent fires when
 * shovels run out or the spend fails.
 */
package com.dralevia.zombieoutpost.logic.loot;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.zombieoutpost.events.loot.AutolootExhaustedEvent;
import com.dralevia.zombieoutpost.events.missions.loot.AutoLootQueueFilledEvent;
import com.dralevia.zombieoutpost.events.missions.loot.RemovedFromLootQueueEvent;
import com.dralevia.zombieoutpost.logic.OfferSystem;
import com.dralevia.zombieoutpost.logic.missions.AutoLootData;
import com.dralevia.zombieoutpost.logic.missions.AutoLootSystem;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoLooter implements ILooter, EventListener {

    private static final Logger log = LoggerFactory.getLogger(AutoLooter.class);
    /**
     * Set by blockByQueue or waitForQueueSpace; while it is true, update does not advance the
     * timer.
     */
    private boolean waitingForQueueSpace;

    public boolean isWaitingForQueueSpace() {
        return waitingForQueueSpace;
    }

    private final LootingSystem context;

    public AutoLooter(LootingSystem context) {
        this.context = context;
        // Registered in the constructor, so onLootQueueCleared receives events from the moment the
        // object exists.
        API.get(EventModule.class).registerEventListener(this);
    }

    public void resetAndStartOver(AutoLootData autoLootData) {
        // Null data stops looting at once and leaves the earlier autoLootData and pause flag
        // untouched.
        if (autoLootData == null) {
            log.error("Trying to start auto loot with null data");
            context.stopLoot();
            return;
        }
        loot(autoLootData);
        // Clears any pause left over from a previous run, so the new run starts counting at once.
        waitingForQueueSpace = false;
    }

    private AutoLootData autoLootData;

    private float lootTimer;

    @Override
    public float getTimer() {
        return lootTimer;
    }

    private void loot(AutoLootData autoLootData) {
        lootTimer = 0f;
        this.autoLootData = autoLootData;
    }

    @Override
    public void update(float delta) {
        if (autoLootData == null) {
            return; // nothing to roll for
        }

        if (waitingForQueueSpace) {
            return;
        }

        lootTimer += delta;
        // At most one completion per update, and time past the duration is dropped: with a
        // duration of 2 and a timer of 2.5, the timer restarts at 0, not 0.5.
        if (lootTimer >= context.getLootDurationSeconds()) {
            onLootTimerCompleted();
            lootTimer = 0f;
        }
    }

    public boolean isQueueFull() {
        // Capacity is the batch size but never less than 3: a batch of 5 is full at 5 queued
        // items, and a batch of 1 is full at 3.
        return context.getLootQueue().size >= Math.max(3, autoLootData.getNumShovelsUsedAtOnce());
    }

    private void onLootTimerCompleted() {
        final int finalRollAmount = getFinalRollAmount();
        if (finalRollAmount <= 0) {
            stopByExhaustion(resolveStopReason());
            return;
        }
        // Saves the current data object so the callback can tell whether looting was stopped or
        // restarted with other data before the spend finished; in that case the result is ignored.
        final AutoLootData dataAtStart = autoLootData;
        // The first callback runs when the spend succeeds, and the second, on failure, stops
        // looting with reason OTHER.
        context.consumeShovel(finalRollAmount, () -> {

            if (!context.isAutoLooting() || autoLootData != dataAtStart) {
                return;
            }

            roll(finalRollAmount);

            // Recompute the roll amount after rolling; the shovel count may have changed.
            final int nextRollAmount = getFinalRollAmount();
            if (nextRollAmount <= 0) {
                stopByExhaustion(resolveStopReason());
                return;
            }

            // Restarts the timer with the same data for the next batch.
            loot(dataAtStart); // restart timer for next auto loot roll
        }, () -> {
            stopByExhaustion(AutolootExhaustedEvent.StopReason.OTHER);
        });
    }

    private AutolootExhaustedEvent.StopReason resolveStopReason() {
        // The reason depends on the shovel balance alone. A balance of zero or less gives
        // NO_SHOVELS, while a batch size of 0 with shovels still left gives OTHER.
        if (CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL) <= 0) {
            return AutolootExhaustedEvent.StopReason.NO_SHOVELS;
        }
        return AutolootExhaustedEvent.StopReason.OTHER;
    }

    private void stopByExhaustion(AutolootExhaustedEvent.StopReason reason) {
        if (reason == AutolootExhaustedEvent.StopReason.NO_SHOVELS) {
            OfferSystem offerSystem = API.get(OfferSystem.class);
            offerSystem.reportRelevancy(2, 2, 2f);
        }
        // The exhaustion event fires only after stopLoot has been called.
        context.stopLoot();
        AutolootExhaustedEvent.fire(reason);
    }

    /**
     * Reused across rolls and cleared at the start of each, so it holds the rejects of one batch
     * only.
     */
    private final Array<MilitaryGear> dismissedItems = new Array<>();

    private void roll(int rollAmount) {
        dismissedItems.clear();

        for (int i = 0; i < rollAmount; i++) {
            final MilitaryGear gear = context.rollGear();
            if (!AutoLootSystem.passesFilter(gear, autoLootData)) {
                dismissedItems.add(gear);
                continue;
            }

            addToQueue(gear);

            // Checked after each queued item. The remaining rolls of this batch still run, as the
            // whole batch amount was passed to consumeShovel; the block is set once.
            if (!waitingForQueueSpace && isQueueFull()) {
                // Queue is full; pause until space frees up
                blockByQueue();
            }
        }

        // Filtered-out items are sold in one call after the loop.
        if (dismissedItems.notEmpty()) {
            context.sellItems(dismissedItems);
        }
    }

    /**
     * Sets the pause and also announces it with AutoLootQueueFilledEvent.
     */
    private void blockByQueue() {
        waitingForQueueSpace = true;
        EventModule eventModule = API.get(EventModule.class);
        eventModule.quickFire(AutoLootQueueFilledEvent.class);
    }

    /**
     * Sets the same pause as blockByQueue but fires no event.
     */
    public void waitForQueueSpace() {
        waitingForQueueSpace = true;
    }

    private void addToQueue(MilitaryGear gear) {
        context.addGearToLootQueue(gear);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onLootQueueCleared(RemovedFromLootQueueEvent event) {
        if (autoLootData == null) return;

        // Removing one item from a full queue does not resume looting; only an empty queue does.
        // With a batch of 5 and 5 queued, one removal leaves 4 and the pause holds.
        if (context.getLootQueue().isEmpty()) {
            waitingForQueueSpace = false;
        }
    }

    /**
     * Batch size clamped to the shovel balance: a batch of 5 with 3 shovels gives 3, with 10
     * shovels gives 5, and a batch of 0 gives 0.
     */
    private int getFinalRollAmount() {
        if (CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL) <= 0) {
            OfferSystem offerSystem = API.get(OfferSystem.class);
            offerSystem.reportRelevancy(2, 2, 2f);
            return 0;
        }
        return MathUtils.clamp(autoLootData.getNumShovelsUsedAtOnce(), 0, CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL));
    }
}
