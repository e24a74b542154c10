/*
 * Supplies the balance formulas for slot profit per transaction, slot upgrade and unlock costs,
 * slot durations and the level thresholds that double profit. All BigNumber results are written
 * into the caller's out object, and pooled temporaries are freed before returning. The interface
 * methods gather inputs from game data, save data and remote config, call the static formulas, and
 * for most slots scale the cost by the trade difficulty multiplier. The threshold table is a
 * static array built lazily on first use and shared by every tier.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.data.game.GameData;

public class DefaultBalance implements IInjectableBalance {
    /**
     * Serves both as the per-tier slot count in the profit formula and as the number of tier rows
     * in the threshold table.
     */
    private static final int SLOTS_ASSUMED_BOUND = 40;

    /**
     * Public and mutable; filled on first call to getStarLevelsDoubleArrayStatic, and every row
     * refers to the same IntArray.
     */
    public static Array<IntArray> starLevelsDoubleArray = new Array<>();

    @Override
    public BigNumber getBaseSlotProfitPerTransaction(int tier, int level, int location,
                                                     int levelIndex, String levelName, BigNumber out) {
        return getBaseSlotProfitPerTransactionStatic(tier, level, location, out);
    }

    public static BigNumber getBaseSlotProfitPerTransactionStatic(int tier, int level, int location, BigNumber out) {
        int slotsCountForTier;
        if (location == 1 && tier == 1) {
            slotsCountForTier = 10;
        } else {
            slotsCountForTier = SLOTS_ASSUMED_BOUND;
        }
        // Base scale is slots^tier * 8: tier 0 gives 8, tier 1 at location 1 gives 10 * 8 = 80,
        // and tier 2 elsewhere gives 40^2 * 8 = 12800.
        BigNumber slotsCountBN = BigNumber.pool().set(slotsCountForTier).pow(tier).multiply(8);

        // The first nine levels of tier 0 grow linearly: 8 - 2 + level, i.e. 6 at level 0 up to 14
        // at level 8.
        if (tier == 0 && level < 9) {
            out.set(slotsCountBN).sub(2).add(level);
        } else {
            Array<IntArray> array = getStarLevelsDoubleArrayStatic();
            // tier must be below 40, the number of rows in the threshold table.
            IntArray starsThresholds = array.get(tier);

            int bonusIndex = 0;
            // Counts the ascending thresholds reached by level + 1 and stops at the first one
            // above it. Level 24 gives 25, which passes 10 and 25, so bonusIndex is 2 and the
            // profit is multiplied by 4.
            while (bonusIndex < starsThresholds.size) {
                if (starsThresholds.get(bonusIndex) <= (level + 1)) {
                    bonusIndex++;
                } else {
                    break;
                }
            }

            BigNumber levelBonus = BigNumber.pool(2).pow(bonusIndex);
            // Profit = floor(1.08^level * slot scale * 2^bonusIndex); profit rounds down, while
            // upgrade costs round up.
            out.set(1.08f).pow(level).multiply(slotsCountBN).multiply(levelBonus).floor();

            levelBonus.free();
        }

        slotsCountBN.free();

        return out;
    }

    @Override
    public BigNumber getSlotUpgradeCost(int tier, int level, int location, String levelName, BigNumber out) {
        LocationData locationData = GameData.get().getLocationMap().get(levelName);
        float baseCost = locationData.getUpgradeCostBase();

        // Both remote config values are read on every cost request and passed to the static
        // formula.
        double upgradeCostMul = API.get(PlatformUtils.class).Firebase()
                .getRCDouble("last_slot_upgrades_price_mul");
        int abRC = API.get(PlatformUtils.class).Firebase().getRCInt("schoolbus_balance");
        getSlotUpgradeCost(tier, level,
                API.get(SaveData.class).get().globalLevel, location, baseCost, upgradeCostMul, abRC, out);

        float diffMul = getTradeDifficultyMul(levelName, location);

        // The difficulty multiplier is skipped only for the very first slot at level 0; every
        // other tier or level is scaled by it.
        if(tier > 0 || level > 0) {
            out.multiply(diffMul);
        }

        return out;
    }

    public static BigNumber getSlotUpgradeCost(int tier, int level, int globalLevel, int location, float baseCost,
                                               double upgradeCostMul, int abRC, BigNumber out) {
        int slotsCountForTier;
        if (location == 1 && tier == 1) {
            slotsCountForTier = 10;
        } else {
            slotsCountForTier = 50;
        }
        // Unlike the profit formula, costs use 50 slots per tier (10 for tier 1 at location 1),
        // times the location's base cost.
        BigNumber slotsCountBN = BigNumber.pool().set(slotsCountForTier).pow(tier).multiply(baseCost);

        float growthFactor;

        // Growth selection: tier 0 at location 0 uses 1.26; tier 1 on global level 1 uses 1.165;
        // global level 2 picks per tier from one of two tables by whether the remote int equals 1;
        // global level 3 picks per tier; anything else uses 1.2.
        if (tier == 0 && location == 0) {
            growthFactor = 1.26f;
        } else if (globalLevel == 1 && tier == 1) {
            growthFactor = 1.165f;
        } else {
            if (globalLevel == 2) {
                if (abRC == 1) {
                    if (tier == 1) {
                        growthFactor = 1.17f;
                    } else if (tier == 2) {
                        growthFactor = 1.175f;
                    } else {
                        growthFactor = 1.2f;
                    }
                } else {
                    if (tier == 1) {
                        growthFactor = 1.14f;
                    } else if (tier == 2) {
                        growthFactor = 1.147f;
                    } else {
                        growthFactor = 1.2f;
                    }
                }
            } else if (globalLevel == 3) {
                if (tier == 1) {
                    growthFactor = 1.167f;
                } else if (tier == 2) {
                    growthFactor = 1.172f;
                } else if (tier == 3) {
                    growthFactor = 1.175f;
                } else {
                    growthFactor = 1.2f;
                }
            } else {
                growthFactor = 1.2f;
            }
        }

        // Cost = growthFactor^level * scale, rounded up. With tier 0 at location 0, level 2 and
        // base b: 1.26^2 = 1.5876, so the cost is ceil(1.5876 * b).
        out.set(growthFactor).pow(level).multiply(slotsCountBN);
        out.ceil();

        slotsCountBN.free();
        return out;
    }

    @Override
    public BigNumber getSlotUnlockCost(int tier, int location, String levelName, BigNumber out) {
        LocationData locationData = GameData.get().getLocationMap().get(levelName);
        float baseCost = locationData.getUnlockCostBase();

        getSlotUnlockCost(tier, location, baseCost, out);

        float diffMul = getTradeDifficultyMul(levelName, location);

        // Tier 0 unlock cost is never scaled by trade difficulty.
        if(tier > 0) {
            out.multiply(diffMul);
        }

        return out;
    }

    private static float getTradeDifficultyMul(String levelName, int location) {
        return TradeLevelManager.getTradeDifficultyMultiplier(levelName, location);
    }

    public static BigNumber getSlotUnlockCost(int tier, int location, float baseCost, BigNumber out) {
        int slotsCountForTier;
        if (location == 1 && tier == 1) {
            slotsCountForTier = 10;
        } else {
            slotsCountForTier = 50;
        }
        // No rounding is applied here; tier 0 yields the base cost itself, since any count to the
        // power 0 is 1.
        out.set(slotsCountForTier).pow(tier).multiply(baseCost);

        return out;
    }

    @Override
    public float getBaseSlotDuration(int tier) {
        // A negative tier is clamped to 0. The fallback is (index + 1) * 5, e.g. tier 2 gives 15,
        // and is returned whenever any lookup step below comes up empty.
        int slotIndex = Math.max(0, tier);
        float fallback = (slotIndex + 1) * 5f;
        
        // Try to get duration from level data
        LevelData levelData = GameData.get().getCurrentLevelData();
        if (levelData == null) {
            return fallback;
        }
        
        Array<String> slots = levelData.getSlots();
        if (slots == null || slotIndex >= slots.size) {
            return fallback;
        }
        
        String slotName = slots.get(slotIndex);
        if (slotName == null) {
            return fallback;
        }
        
        SlotDataXML slotData = levelData.getSlotByName(slotName);
        if (slotData == null) {
            return fallback;
        }
        
        float duration = slotData.getDuration();
        // Non-positive or NaN durations in slot data also fall back rather than being returned.
        if (duration <= 0 || Float.isNaN(duration)) {
            return fallback;
        }
        
        return duration;
    }

    @Override
    public Array<IntArray> getStarLevelsDoubleArray() {
        return getStarLevelsDoubleArrayStatic();
    }

    public static Array<IntArray> getStarLevelsDoubleArrayStatic() {
        // Built only while the array is empty, so later calls return the same instance. The 18
        // thresholds map a level to the doubling exponent used in the profit formula.
        if (starLevelsDoubleArray.isEmpty()) {
            IntArray intArray = new IntArray();
            intArray.addAll(new int[] {
                    10, // x2
                    25, // x4
                    50, // x8
                    75, // x16
                    100, // x32
                    150, // x64
                    200, // x128
                    250,// x256
                    300, // x512
                    350, // x1024
                    400, // x2048
                    450, // x4096
                    500, // x8192
                    600, // x2^14
                    700, // x2^15
                    800, // x2^16
                    900, // x2^17
                    1000 // x2^18
            });
            // The same IntArray instance is added 40 times, so every tier shares one threshold
            // list, and a change to one row shows in all of them.
            for (int i = 0; i < SLOTS_ASSUMED_BOUND; i++) {
                starLevelsDoubleArray.add(intArray);
            }
        }
        return starLevelsDoubleArray;
    }
}
