/*
 * Loads shovel offers from a comma-separated text file, one offer per line, and gives each offer a
 * reward payload that grants its amount of the LOOT_SHOVEL currency. parse replaces any earlier
 * list. isUnlocked compares an offer's unlock level with the player's mission level from SaveData.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;

public class ShovelOffersData {

    private final Array<ShovelOffer> offers = new Array<>();

    public Array<ShovelOffer> getOffers () {
        return offers;
    }

    public void parse (FileHandle gameData) {
        String dataString = gameData.readString();
        // Splits on both Windows and Unix line endings. Each line needs at least four fields in
        // the order unlock level, shovel amount, sku suffix and RW cost, and the numeric fields
        // must parse as integers or parseInt throws.
        String[] lines = dataString.split("\r\n|\n");

        offers.clear();

        for (String line : lines) {
            String[] values = line.trim().split(",");

            int unlockLevel = Integer.parseInt(values[0]);
            int shovelAmount = Integer.parseInt(values[1]);
            // The sku is the package name, a dot and the third field, so a suffix shovels_1
            // becomes <package>.shovels_1.
            String sku = EngineGlobal.getPackageName() + "." + values[2];
            int rwCost = Integer.parseInt(values[3]);

            // The constructor takes (level, sku, cost, amount), which differs from the file's
            // field order of level, amount, sku, cost.
            ShovelOffer offer = new ShovelOffer(unlockLevel, sku, rwCost, shovelAmount);
            offers.add(offer);
        }
    }


    public static class ShovelOffer {
        private final int unlockLevel;
        private final String sku;
        private final int offerValue;
        private final int amount;
        private final RewardPayload rewardPayload;

        public int getUnlockLevel () {
            return unlockLevel;
        }

        public int getOfferValue () {
            return offerValue;
        }

        public int getAmount () {
            return amount;
        }

        public String getSku () {
            return sku;
        }

        public RewardPayload getRewardPayload() {
            return rewardPayload;
        }

        public ShovelOffer (int unlockLevel, String sku, int offerValue, int amount) {
            this.unlockLevel = unlockLevel;
            this.sku = sku;
            this.offerValue = offerValue;
            this.amount = amount;

            rewardPayload = new RewardPayload();
            rewardPayload.setOriginType("shop");
            CurrencyPayload payload = new CurrencyPayload();
            payload.setType(CustomCurrency.LOOT_SHOVEL);
            payload.setCurrencyAmount(amount);
            rewardPayload.getRewards().add(payload);
        }

        public boolean isUnlocked () {
            SaveData saveData = API.get(SaveData.class);
            // An offer is unlocked once the mission level, cast to int, reaches unlockLevel; a
            // player at level 5 has every offer with unlockLevel 5 or lower.
            return (int) saveData.get().getMissionsData().getLevel() >= unlockLevel;
        }
    }
}
