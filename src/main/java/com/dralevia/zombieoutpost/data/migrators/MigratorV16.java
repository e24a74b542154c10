/*
 * Grants rescue skip vouchers to the live player's mission bank based on globalLevel. The level
 * selects an expected enemy power from a static table and a ticket maximum from fixed level bands.
 * calculateResultTicketAmount turns those two values into a count, which is passed to bank.delta.
 * Character power is fixed at 0, so in practice the count depends only on the band maximum. A
 * player below level 14, or with missing save, player or missions data, is granted nothing.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Grants rescue skip vouchers based on the global level
 */
public class MigratorV16 extends ADataMigrator {

    private static final Logger log = LoggerFactory.getLogger(MigratorV16.class);

    /**
     * Expected enemy power for each global level from 2 to 74, filled once in the static block and
     * only read afterwards. The values do not always rise with level; level 14, for example, is
     * lower than level 13.
     */
    private static final IntIntMap levelEnemyPowerMap = new IntIntMap();

    static {
        levelEnemyPowerMap.put(2, 340);

        levelEnemyPowerMap.put(3, 2925);
        levelEnemyPowerMap.put(4, 9440);
        levelEnemyPowerMap.put(5, 13164);
        levelEnemyPowerMap.put(6, 24131);
        levelEnemyPowerMap.put(7, 25614);
        levelEnemyPowerMap.put(8, 25614);

        levelEnemyPowerMap.put(9, 47409);
        levelEnemyPowerMap.put(10, 66820);
        levelEnemyPowerMap.put(11, 96627);
        levelEnemyPowerMap.put(12, 124319);
        levelEnemyPowerMap.put(13, 131644);
        levelEnemyPowerMap.put(14, 119750);

        levelEnemyPowerMap.put(15, 144875);
        levelEnemyPowerMap.put(16, 158953);
        levelEnemyPowerMap.put(17, 180614);
        levelEnemyPowerMap.put(18, 221120);
        levelEnemyPowerMap.put(19, 201176);
        levelEnemyPowerMap.put(20, 266998);

        levelEnemyPowerMap.put(21, 243797);
        levelEnemyPowerMap.put(22, 256979);
        levelEnemyPowerMap.put(23, 276752);
        levelEnemyPowerMap.put(24, 299720);
        levelEnemyPowerMap.put(25, 313280);
        levelEnemyPowerMap.put(26, 333620);

        levelEnemyPowerMap.put(27, 347180);
        levelEnemyPowerMap.put(28, 347180);
        levelEnemyPowerMap.put(29, 380864);
        levelEnemyPowerMap.put(30, 394856);
        levelEnemyPowerMap.put(31, 408848);
        levelEnemyPowerMap.put(32, 522686);

        levelEnemyPowerMap.put(33, 491603);
        levelEnemyPowerMap.put(34, 667093);
        levelEnemyPowerMap.put(35, 472670);
        levelEnemyPowerMap.put(36, 485450);
        levelEnemyPowerMap.put(37, 524024);
        levelEnemyPowerMap.put(38, 563540);

        levelEnemyPowerMap.put(39, 548639);
        levelEnemyPowerMap.put(40, 569870);
        levelEnemyPowerMap.put(41, 569870);
        levelEnemyPowerMap.put(42, 615536);
        levelEnemyPowerMap.put(43, 613046);
        levelEnemyPowerMap.put(44, 705136);

        levelEnemyPowerMap.put(45, 954962);
        levelEnemyPowerMap.put(46, 697057);
        levelEnemyPowerMap.put(47, 1177328);
        levelEnemyPowerMap.put(48, 1027748);
        levelEnemyPowerMap.put(49, 747236);
        levelEnemyPowerMap.put(50, 847715);

        levelEnemyPowerMap.put(51, 1230643);
        levelEnemyPowerMap.put(52, 819920);
        levelEnemyPowerMap.put(53, 886814);
        levelEnemyPowerMap.put(54, 842600);
        levelEnemyPowerMap.put(55, 1082227);
        levelEnemyPowerMap.put(56, 837455);

        levelEnemyPowerMap.put(57, 990062);
        levelEnemyPowerMap.put(58, 953000);
        levelEnemyPowerMap.put(59, 968720);
        levelEnemyPowerMap.put(60, 1076948);

        levelEnemyPowerMap.put(61, 1098995);
        levelEnemyPowerMap.put(62, 1149302);
        levelEnemyPowerMap.put(63, 1168088);
        levelEnemyPowerMap.put(64, 1195106);
        levelEnemyPowerMap.put(65, 1202984);
        levelEnemyPowerMap.put(66, 1260860);

        levelEnemyPowerMap.put(67, 2309101);
        levelEnemyPowerMap.put(68, 1314940);
        levelEnemyPowerMap.put(69, 1327592);
        levelEnemyPowerMap.put(70, 1646255);
        levelEnemyPowerMap.put(71, 1186670);
        levelEnemyPowerMap.put(72, 1496716);

        levelEnemyPowerMap.put(73, 2616920);
        levelEnemyPowerMap.put(74, 3223358);
    }

    @Override
    public void execute(APlayerData d, String saveJson) {
        fixSkillIssue();
    }

    private void fixSkillIssue() {
        // Each null check here and below ends the migration quietly, with no vouchers granted.
        SaveData saveData = API.get(SaveData.class);
        if (saveData == null) {
            return;
        }

        PlayerData playerData = saveData.get();
        if (playerData == null) {
            return;
        }

        if (playerData.getMissionsData() == null) {
            return;
        }

        CustomCurrencyBank bank = playerData.getMissionsData().getBank();
        // find out how many tickets to grant, capped by the max tickets for the global level

        int globalLevel = playerData.globalLevel;
        // A result of 0, which only happens for levels below 2, stops here, which also keeps the
        // power ratio later on from becoming 0/0.
        int expectedEnemyPower = getNextRescueEnemyPower(globalLevel);
        if (expectedEnemyPower <= 0) {
            return;
        }

        // Levels 2 to 13 have a table entry but a band maximum of 0, so they stop at this check.
        int maxTicketsAvailableForPurchase = getMaxForGlobalLevel(globalLevel);
        if (maxTicketsAvailableForPurchase <= 0) {
            return;
        }

        // assume the worst case of no character power
        int charPower = 0;

        // With charPower 0 the ratio is 0, so the count comes out at about floor(max) + 1, for
        // example roughly 6 for a band maximum of 5.
        int resultTicketAmount = calculateResultTicketAmount(maxTicketsAvailableForPurchase, charPower, expectedEnemyPower);
        bank.delta(CustomCurrency.RESCUE_SKIP_VOUCHER, resultTicketAmount);

    }

    /**
     * Ratios of charPower to expectedEnemyPower at or above 0.55 give 0. Below that, ticketCount
     * falls linearly from about max at ratio 0 to 0 near 0.55, and one is added on top. For
     * example, max 10 and ratio 0.275 give about floor(0.275 * 10 / 0.55) = 5, so 6 tickets.
     * charPower is a float, so the ratio uses float division rather than integer division.
     */
    private static int calculateResultTicketAmount(int maxTicketsAvailableForPurchase, float charPower, int expectedEnemyPower) {
        float power = charPower / expectedEnemyPower;

        if (power >= 0.55) {
            return 0;
        }

        // Return ticket count we need to win
        int ticketCount = MathUtils.floor((0.55f - power) * maxTicketsAvailableForPurchase / 0.55f);
        return ticketCount + 1;
    }

    private int getNextRescueEnemyPower(int globalPlayerLevel) {
        IntIntMap levelEnemyPowerMap = MigratorV16.levelEnemyPowerMap;
        // containsKey decides between the stored value and the fallback below, because get with a
        // default of 0 alone could not tell an absent level apart from a stored one.
        if (levelEnemyPowerMap.containsKey(globalPlayerLevel)) {
            return levelEnemyPowerMap.get(globalPlayerLevel, 0);
        }

        // levels beyond the table use the last entry
        if (globalPlayerLevel > 74) {
            // For example, level 80 reads the level 74 value of 3223358.
            return levelEnemyPowerMap.get(74, 0);
        }

        // Only levels below 2 reach this return, and the caller treats 0 as no grant.
        return 0;
    }

    /**
     * Bands are: below 14 gives 0, 14 to 21 gives 3, 22 to 35 gives 5, 36 to 48 gives 7, and 49
     * and up give 10. Level 30, for example, fails the first two checks, passes the check for
     * below 36, and returns 5.
     */
    private static int getMaxForGlobalLevel(int globalPlayerLevel) {
        if (globalPlayerLevel < 14) {
            return 0;
        }
        if (globalPlayerLevel < 22) {
            return 3;
        }

        if (globalPlayerLevel < 36) {
            return 5;
        }

        if (globalPlayerLevel < 49) {
            return 7;
        }

        return 10;
    }
}
