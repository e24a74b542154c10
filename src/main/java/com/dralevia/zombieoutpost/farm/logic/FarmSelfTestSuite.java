/*
 * Reads the farm clock, tile manager, save data and config from FarmManager and runs five
 * consistency checks over them, recording each outcome in a Result without writing anything back.
 * run() fetches everything once up front and then checks in a fixed order: clock window, tile save
 * entries, harvestable amounts, cart contents, and farmhouse and slot config. Result keeps a
 * running pass count, a total count and a newline-separated report, so callers read getDetails()
 * for the text and isSuccess() for the verdict.
 */
package com.dralevia.zombieoutpost.farm.logic;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.farm.data.FarmGameData;
import com.dralevia.zombieoutpost.farm.data.FarmSaveData;
import com.dralevia.zombieoutpost.farm.data.FarmTileSaveData;
import com.dralevia.zombieoutpost.farm.data.Herb;

/**
 * Checks the live farm state and config for consistency without changing them. Run by the
 * "farm test" cheat command.
 */
public final class FarmSelfTestSuite {

    private FarmSelfTestSuite() {
    }

    /**
     * A failed check does not stop the later ones; each check adds its own line to the report.
     */
    public static Result run() {
        Result result = new Result();
        FarmManager manager = FarmManager.get();
        FarmGameData config = FarmManager.getConfig();
        FarmSaveData saveData = FarmManager.getSaveData();
        FarmTimeManager time = manager.getTimeManager();
        FarmTileManager tiles = manager.getTileManager();

        long now = time.getRealTimeMs();
        long dayStart = time.getDayStartMs(now);
        long farmTime = time.getCurrentFarmTimeMs();
        // Farm time must lie between today's day start and the end of the open window, and night
        // must coincide with no time left. With start hour 6 the window runs 06:00 to 22:00, so at
        // real 23:00 the clamped farm time of 22:00 still passes.
        result.check("clock inside the open window",
                farmTime >= dayStart && farmTime <= dayStart + FarmTimeManager.ACTIVE_DURATION_MS
                        && time.isNightTime() == (time.getTimeOfDayLeftTillDayEndMs() == 0L),
                "farm time " + farmTime + ", day start " + dayStart);

        int tileCount = tiles.getTileCount();
        // Starts false when there are fewer save entries than tiles, which also skips the loop;
        // inside the loop, the first locked tile holding a seed ends it with false.
        boolean lockedEmpty = saveData.getTileSaveData().size >= tileCount;
        for (int i = 0; i < tileCount && lockedEmpty; i++) {
            lockedEmpty = !tiles.isLocked(i) || !saveData.getTileSaveData().get(i).isHasSeed();
        }
        result.check("one save entry per tile, locked tiles unplanted", lockedEmpty, tileCount + " tiles");

        boolean yieldOk = true;
        for (int i = 0; i < tileCount; i++) {
            FarmTileSaveData tile = saveData.getTileSaveData().get(i);
            // A tile may not offer more than its total yield minus what was already taken, with a
            // negative remainder counted as 0. With yield 10 and 3 harvested, at most 7 may be
            // harvestable.
            if (tiles.getHarvestableAmount(i) > Math.max(0, tile.getTotalYield() - tile.getHarvestedCount())) {
                yieldOk = false;
            }
        }
        result.check("harvestable within remaining yield", yieldOk, "");

        Array<Herb> cart = saveData.getHarvestedHerbs();
        // Passes when the pending count does not exceed the capacity (a negative capacity counts
        // as 0) and every herb in the cart resolves to item data by name; the info shows cart size
        // over capacity.
        boolean cartOk = FarmManager.getCartPendingCount() <= Math.max(0, FarmManager.getCartMaxItems());
        for (Herb herb : cart) {
            cartOk &= FarmManager.getItemData(herb.getName()) != null;
        }
        result.check("cart within capacity and known herbs", cartOk, cart.size + "/" + FarmManager.getCartMaxItems());

        int[] levels = config.getFarmhouseLevelUnlockReqs();
        boolean ascending = true;
        // Levels must strictly increase, so two equal requirements fail; an empty or one-entry
        // array passes. The same check also needs one slot-unlock entry per equip slot.
        for (int i = 1; i < levels.length; i++) {
            ascending &= levels[i] > levels[i - 1];
        }
        result.check("farmhouse levels ascend, slots configured",
                ascending && config.getMaxEquip() == config.getSlotUnlocks().length,
                "farmhouse level " + FarmManager.getFarmhouseLevel());

        return result;
    }

    public static final class Result {
        private final StringBuilder details = new StringBuilder();
        private int passed;
        private int total;

        /**
         * Counts the check and adds one report line such as "[FAIL] name (info)"; the parentheses
         * are left off when info is null or empty, as for the yield check.
         */
        void check(String name, boolean ok, String info) {
            total++;
            if (ok) passed++;
            if (details.length() > 0) details.append('\n');
            details.append(ok ? "[PASS] " : "[FAIL] ").append(name);
            if (info != null && !info.isEmpty()) details.append(" (").append(info).append(')');
        }

        public String getDetails() {
            return details.toString();
        }

        /**
         * Also true when no check has run, since 0 equals 0.
         */
        public boolean isSuccess() {
            return passed == total;
        }

        public int getPassed() {
            return passed;
        }

        public int getTotal() {
            return total;
        }
    }
}
