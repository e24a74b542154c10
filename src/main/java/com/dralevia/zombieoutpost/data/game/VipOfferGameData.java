/*
 * Parses a VIP offer from XML into per-level prices, durations and reward bundles, and scales
 * shovel amounts with a configurable formula. The constructor reads comma-separated lists from
 * child elements and builds one bundle per adTickets entry. Each bundle pairs that entry with the
 * shovels entry at the same index. The getters treat levels as one-based, so level L reads index
 * L-1. Level 0 is handled separately in each getter as nothing bought.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.utils.MathCompatUtils;
import com.dralevia.engine.utils.formula.Formula;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.AdTicketPayload;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;

public class VipOfferGameData {
    /**
     * Used when the XML has no shovelScaleFormula child, so scaling multiplies by 1 and leaves
     * amounts unchanged.
     */
    private static final String DEFAULT_SHOVEL_SCALE_FORMULA = "1";
    private static final String SHOVEL_SCALE_FORMULA_KEY = "shovelScaleFormula";
    /**
     * Price per level at index level - 1, read by getPriceForLevel for levels up to getMaxLevel.
     */
    private final Array<Integer> costs;
    /**
     * Durations in hours per level, turned into seconds by getDurationSeconds.
     */
    private final Array<Float> intervals;
    private final Array<RewardPayload> vipRewards = new Array<>();
    private final Formula shovelScaleFormula;

    public VipOfferGameData(XmlReader.Element root) {
        costs = readIntArray(root, "costs");
        intervals = readFloatArray(root, "intervals");
        String shovelFormulaString = DEFAULT_SHOVEL_SCALE_FORMULA;
        if (root.getChildByName(SHOVEL_SCALE_FORMULA_KEY) != null) {
            shovelFormulaString = root.getChildByName(SHOVEL_SCALE_FORMULA_KEY).getText().trim();
        }
        shovelScaleFormula = new Formula(shovelFormulaString);

        // adTickets sets the level count, so shovels needs at least as many entries or get(i)
        // below throws IndexOutOfBoundsException.
        final Array<Integer> adTickets = readIntArray(root, "adTickets");
        final Array<Integer> shovelAmounts = readIntArray(root, "shovels");

        for (int i = 0; i < adTickets.size; i++) {
            RewardPayload rewardPayload = new RewardPayload();
            AdTicketPayload adTicketPayload = new AdTicketPayload();
            adTicketPayload.setTickets(adTickets.get(i));

            CurrencyPayload shovelCurrencyPayload = new CurrencyPayload();
            shovelCurrencyPayload.setCurrencyAmount(shovelAmounts.get(i));
            shovelCurrencyPayload.setType(CustomCurrency.LOOT_SHOVEL);

            rewardPayload.getRewards().add(adTicketPayload);
            rewardPayload.getRewards().add(shovelCurrencyPayload);

            vipRewards.add(rewardPayload);
        }
    }

    /**
     * Splits the child's text on commas and trims each part, e.g. " 5, 10 ,20" gives [5, 10, 20].
     * The child must exist, and an empty item such as the middle of "1,,2" makes Integer.parseInt
     * throw NumberFormatException.
     */
    private Array<Integer> readIntArray(XmlReader.Element root, String key) {
        Array<Integer> intArray = new Array<>();
        XmlReader.Element child = root.getChildByName(key);
        String text = child.getText();
        String[] numbers = text.trim().split(",");
        for (String number : numbers) {
            number = number.trim();
            int num = Integer.parseInt(number);
            intArray.add(num);
        }
        return intArray;
    }

    /**
     * Same parsing as readIntArray but with Float.parseFloat, e.g. "0.5,1,24" gives [0.5, 1.0,
     * 24.0].
     */
    private Array<Float> readFloatArray(XmlReader.Element root, String key) {
        Array<Float> intArray = new Array<>();
        XmlReader.Element child = root.getChildByName(key);
        String text = child.getText();
        String[] numbers = text.trim().split(",");
        for (String number : numbers) {
            number = number.trim();
            float num = Float.parseFloat(number);
            intArray.add(num);
        }
        return intArray;
    }

    /**
     * @return maximum level amount that can be bought
     */
    public int getMaxLevel() {
        // One level per adTickets entry read in the constructor.
        return vipRewards.size;
    }

    /**
     * @return rewards for requested level or empty ARewardPayload collection for level 0
     */
    public Array<ARewardPayload> getRewardsForLevel(int level) {
        // Level 0 means nothing bought, so it gets a new empty array instead of an index into
        // vipRewards.
        if (level == 0) {
            return new Array<>();
        }
        // Level 1 maps to index 0, and levels above getMaxLevel throw from Array.get.
        return vipRewards.get(level - 1).getRewards();
    }

    /**
     * @return price for requested level or 0 if level equals to 0
     */
    public float getPriceForLevel(int level) {
        if (level == 0) {
            return 0;
        }
        // The stored int cost is widened to float.
        return costs.get(level - 1);
    }

    /**
     * @return duration for requested level of vip pass in seconds
     */
    public int getDurationSeconds(int level) {
        // Out-of-range levels are clamped into 1..intervals.size instead of failing. For example,
        // level 0 uses the first interval, and level 9 with five intervals uses the fifth.
        if (level == 0) {
            level = 1;
        }
        if (level > intervals.size) {
            level = intervals.size;
        }
        // Intervals are hours, so 1.5 becomes 1.5 * 3600 = 5400 seconds, with the cast dropping
        // any fraction.
        return (int) (intervals.get(level - 1) * 60 * 60);
    }

    /**
     * @param baseAmount base shovel amount before scaling
     * @param level      selected vip level or purchased level
     * @return scaled shovel amount based on vip offer settings
     */
    public int getScaledShovelAmount(int baseAmount, int level) {
        // Non-positive base amounts return 0 without evaluating the formula.
        if (baseAmount <= 0) {
            return 0;
        }

        // Levels below 1 are evaluated as level 1, and the same Formula instance is evaluated on
        // every call after its level variable is set.
        final int normalizedLevel = Math.max(1, level);
        final double scaleValue = shovelScaleFormula
                .setVariable("level", normalizedLevel)
                .evaluate();
        // A NaN, infinite, zero or negative scale yields 0 rather than an undefined or negative
        // amount.
        if (!MathCompatUtils.isFinite(scaleValue) || scaleValue <= 0) {
            return 0;
        }

        // Rounds to nearest, so base 10 with scale 1.25 gives Math.round(12.5) = 13.
        return Math.max(0, (int) Math.round(baseAmount * scaleValue));
    }
}
