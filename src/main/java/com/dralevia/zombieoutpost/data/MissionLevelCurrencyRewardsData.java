/*
 * Holds per-level reward amounts for currencies whose rewards scale with mission level.
 * parseValues loads a text table for a currency into two arrays, one per claim type. getAmount
 * indexes those arrays with the player's current mission level from SaveData. isDynamic tells
 * whether a currency has such a table.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;

public class MissionLevelCurrencyRewardsData {

    private final ObjectMap<ICurrency, DynamicRewardParsed> dataMap = new ObjectMap<>();

    public boolean isDynamic(ICurrency currency) {
        return dataMap.containsKey(currency);
    }

    public int getAmount(CustomCurrency customCurrency, ClaimType type) {
        DynamicRewardParsed dynamicRewardParsed = dataMap.get(customCurrency);
        // Currencies without a parsed table give 0.
        if(dynamicRewardParsed == null) return 0;

        // The saved level is truncated to int before indexing.
        int level = (int) API.get(SaveData.class).get().getMissionsData().getLevel();

        return dynamicRewardParsed.getAmount(level, type);
    }

    // each line holds "freeClaimAmount,offerClaimAmount" for one level
    public void parseValues(ICurrency currency, FileHandle handle) {
        String string = handle.readString();
        // Accepts Windows or Unix line endings. String.split drops trailing empty strings, so a
        // final newline adds no row.
        String[] split = string.split("\r\n|\n");

        DynamicRewardParsed currencyRewardParsed = new DynamicRewardParsed();
        int[] freeClaims = new int[split.length];
        int[] offerClaims = new int[split.length];

        for (int i = 0; i < split.length; i++) {
            String levelEntry = split[i];
            // Row i fills index i of both arrays: "10,25" sets freeClaims[i]=10 and
            // offerClaims[i]=25. A blank line or a line with a single field throws.
            String[] commaSplit = levelEntry.split(",");
            freeClaims[i] = Integer.parseInt(commaSplit[0]);
            offerClaims[i] = Integer.parseInt(commaSplit[1]);
        }

        currencyRewardParsed.valuesByType.put(ClaimType.FREE_CLAIM, freeClaims);
        currencyRewardParsed.valuesByType.put(ClaimType.OFFER_CLAIM, offerClaims);

        // Parsing the same currency again replaces its table.
        dataMap.put(currency, currencyRewardParsed);
    }

    private static class DynamicRewardParsed {
        private final ObjectMap<ClaimType, int[]> valuesByType = new ObjectMap<>();

        public DynamicRewardParsed() { }

        public int getAmount(int level, ClaimType type) {
            int[] levelValues = valuesByType.get(type);

            // Levels past the end of the table reuse the last row: with 3 rows, level 7 reads
            // index 2.
            if(level > levelValues.length - 1) {
                return levelValues[levelValues.length - 1];
            }else {
                return levelValues[level];
            }
        }

    }

    public enum ClaimType {
        FREE_CLAIM, OFFER_CLAIM
    }
}
