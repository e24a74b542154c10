/*
 * Opens chests the player already holds and returns one merged summary of what they received.
 * grantRewards takes the chests out of the saved inventory and grants the chest's reward list once
 * per chest. After each grant, unpackReward adds that reward to static count maps keyed by gear
 * name, currency, blueprint, manager card or renovate card id. The pack methods then build one
 * payload per key for display. The maps are shared scratch state that is cleared before and after
 * each call, so calls must not run at the same time. grantAndShowRewards wraps this and passes the
 * summary to the open screen that matches the chest's ASM flag.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.aq.ChestOpenEvent;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.events.FreeChestOpenedEvent;
import com.dralevia.zombieoutpost.events.TradeChestOpenedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMLteChestOpenedEvent;
import com.dralevia.zombieoutpost.logic.gear.BlueprintPayload;
import com.dralevia.zombieoutpost.logic.gear.GuaranteedDropManager;
import com.dralevia.zombieoutpost.logic.gear.RandomBlueprintPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.logic.shop.PetPayload;
import com.dralevia.zombieoutpost.logic.shop.RenovateCardPayload;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.logic.shop.UpgradeCurrencyPayload;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.AChestInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.ChestInfoDialog;
import com.dralevia.zombieoutpost.ui.pages.ASMChestOpenScreen;
import com.dralevia.zombieoutpost.ui.pages.ChestOpenScreen;
import com.dralevia.zombieoutpost.ui.pages.ChestPage;

public class ChestManager {

    /**
     * Both names are compared without regard to case in isFreeChest, which decides whether
     * FreeChestOpenedEvent fires on top of the trade or ASM event.
     */
    private static final String ASM_FREE_CHEST_NAME = "asm-free";
    private static final String FREE_CHEST_NAME = "free";

    /**
     * These scratch accumulators hold useful data only between the two clearMaps calls inside
     * grantRewards; outside that window they are empty.
     */
    private static final ObjectIntMap<String> tmpPeacefulGearCountMap = new ObjectIntMap<>();
    private static final ObjectMap<ICurrency, BigNumber> tmpCurrencyCountMap = new ObjectMap<>();

    private static final ObjectIntMap<String> tmpBlueprintCountMap = new ObjectIntMap<>();
    private static final ObjectIntMap<String> tmpManagerCardCountMap = new ObjectIntMap<>();
    private static final ObjectIntMap<String> tmpRenovateCardCountMap = new ObjectIntMap<>();

    /**
     * The chest is looked up by the payload's name in the game data chest map; an unknown name
     * gives null data, grantRewards then returns null, and nothing is shown.
     */
    public static void grantAndShowRewards(ChestPayload payload) {
        String chestName = payload.getName();
        ChestData chestData = GameData.get().getChestMap().get(chestName);
        int count = payload.getCount();

        String originType = payload.getOriginType();

        grantAndShowRewards(chestData, count, originType);
    }


    public static void grantAndShowRewards(ChestData chestData, int count, String originType) {
        // Delegates with a null hide callback.
        grantAndShowRewards(chestData, count, originType, null);
    }

    /**
     * Shows nothing when grantRewards returns null, which happens for null data, a non-positive
     * count or too few chests in store; otherwise rewards are granted before the screen appears.
     */
    public static void grantAndShowRewards(ChestData chestData, int count, String originType, Runnable runnable) {
        Array<ARewardPayload> itemRewards = grantRewards(chestData, count, originType);
        if (itemRewards == null) return;

        ChestOpenScreen chestOpenScreen;
        if(chestData.isAsm()) {
            chestOpenScreen = CustomScreenManager.get(ASMChestOpenScreen.class);
        } else {
            chestOpenScreen = CustomScreenManager.get(ChestOpenScreen.class);
        }
        // The third argument is true whenever the current page is anything other than ChestPage.
        chestOpenScreen.setData(chestData, itemRewards, !ChestPage.class.equals(PageManager.getCurrentPage()));
        // The runnable may be null, as passed by the three-argument overload.
        chestOpenScreen.setOnHide(runnable);
        CustomScreenManager.show(chestOpenScreen.getClass());
    }

    /**
     * Returns null without changing anything unless at least count chests of this name are stored;
     * for example, with 5 stored and count 3, the store drops to 2 before any reward is granted.
     */
    public static Array<ARewardPayload> grantRewards(ChestData chestData, int count, String originType) {
        if (chestData == null) return null;
        if (count <= 0) return null;

        // This is the live chest map from the save data, so the put below changes saved state
        // directly.
        ObjectIntMap<String> chests = (API.<SaveData>get(SaveData.class)).get().getChests();

        int chestCountInStore = chests.get(chestData.getName(), 0);

        if (chestCountInStore < count) {
            return null;
        }

        // Consume available chests
        chests.put(chestData.getName(), chestCountInStore - count);
        // Clears the maps before accumulating, which also frees any pooled BigNumbers left from an
        // earlier call.
        clearMaps();

        Array<ARewardPayload> rewards = chestData.getRewards();
        // The number of times the chest's plain reward list is granted; a legendary chest with an
        // extra drop due replaces one of these passes, so count 3 gives one extra-drop pass plus
        // two plain passes.
        int plainPasses = count;

        if (chestData.getName().equals("legendary")) {

            GuaranteedDropManager guaranteedDropManager = API.get(GuaranteedDropManager.class);
            if (guaranteedDropManager.shouldIncludeExDrop()) {
                PeacefulGearSlot currentExDropSlot = guaranteedDropManager.getCurrentExDropSlot();
                if (currentExDropSlot != null) {
                    // The reward list is copied so that the exotic gear entry is added only to
                    // this pass and not to the chest's own reward array.
                    Array<ARewardPayload> exDropRewards = new Array<>(rewards);
                    exDropRewards.add(UndecidedItemPayload.makeGearPayload(PeacefulRarity.EXOTIC, currentExDropSlot));

                    for (ARewardPayload exDropReward : exDropRewards) {
                        // Origin falls back to "chest" when the caller gives none, and it is set
                        // before silentGrant so the grant carries it.
                        if (originType == null) {
                            exDropReward.setOriginType("chest");
                        } else {
                            exDropReward.setOriginType(originType);
                        }
                        exDropReward.silentGrant();
                        // Each reward is unpacked right after its grant, inside the loop, because
                        // the same payload objects are granted again on later passes.
                        unpackReward(exDropReward);
                    }
                }

                plainPasses--;
            }
        }

        // Every pass walks the whole reward list, so 3 chests with 4 rewards each make 12 grants
        // and 12 unpack calls.
        for (int j = 0; j < plainPasses; j++) {

            for (ARewardPayload reward : rewards) {
                if (originType == null) {
                    reward.setOriginType("chest");
                } else {
                    reward.setOriginType(originType);
                }
                reward.silentGrant();
                unpackReward(reward);
            }
        }

        // Saves once after all grants, which stores both the reduced chest count and the granted
        // rewards.
        API.get(SaveData.class).forceSave();

        String chestName = chestData.getName();
        // Events carry the requested chest count, including the pass that the extra drop replaced.
        ChestOpenEvent.fire(chestName, count);

        // Exactly one of the ASM or trade events fires for each call.
        if(chestData.isAsm()) {
            ASMLteChestOpenedEvent.fire(count);
        } else {
            TradeChestOpenedEvent.fire(count);
        }

        if (isFreeChest(chestName)) {
            FreeChestOpenedEvent.fire(count);
        }

        // pack all results into payloads and show to the user
        Array<ARewardPayload> itemRewards = new Array<>();
        packPeacefulGears(tmpPeacefulGearCountMap, itemRewards);
        packCurrencies(tmpCurrencyCountMap, itemRewards);
        packBlueprints(tmpBlueprintCountMap, itemRewards);
        packManagerCards(tmpManagerCardCountMap, itemRewards);
        packRenovateCard(tmpRenovateCardCountMap, itemRewards);

        // finally, clear temporary maps
        clearMaps();

        return itemRewards;
    }

    /**
     * Payload types not listed here fall through without being counted, so they are granted but do
     * not appear in the summary; RandomBlueprintPayload is tested before BlueprintPayload.
     */
    private static void unpackReward(ARewardPayload payload) {
        if (payload instanceof UndecidedItemPayload) {
            unpackUndecidedItemPayloadToAtomicData((UndecidedItemPayload) payload,
                    tmpPeacefulGearCountMap, tmpCurrencyCountMap);
        } else if (payload instanceof RandomBlueprintPayload) {
            unpackRandomBlueprintPayloadToAtomicData((RandomBlueprintPayload) payload,
                    tmpBlueprintCountMap);
        } else if (payload instanceof BlueprintPayload) {
            unpackBlueprintPayloadToAtomicData((BlueprintPayload) payload,
                    tmpBlueprintCountMap);
        } else if (payload instanceof ManagerCardPayload) {
            unpackManagerCardPayloadToAtomicData((ManagerCardPayload) payload,
                    tmpManagerCardCountMap);
        } else if (payload instanceof RenovateCardPayload) {
            unpackRenovateCardPayloadToAtomicData((RenovateCardPayload) payload,
                    tmpRenovateCardCountMap);
        } else if (payload instanceof CurrencyPayload) {
            unpackMissionCurrencyPayloadToAtomicData((CurrencyPayload) payload,
                    tmpCurrencyCountMap);
        } else if (payload instanceof UpgradeCurrencyPayload) {
            unpackUpgradeCurrencyPayloadToAtomicData((UpgradeCurrencyPayload) payload,
                    tmpCurrencyCountMap);
        }
    }

    private static boolean isFreeChest(String chestName) {
        // Null names count as not free; the comparison ignores case, so "FREE" also matches.
        if (chestName == null) return false;
        return FREE_CHEST_NAME.equalsIgnoreCase(chestName) || ASM_FREE_CHEST_NAME.equalsIgnoreCase(chestName);
    }

    /**
     * Each pooled BigNumber is freed before the map is cleared; clearing first would drop the
     * references without returning them to the pool.
     */
    private static void clearMaps() {
        tmpPeacefulGearCountMap.clear();
        for (ObjectMap.Entry<ICurrency, BigNumber> entry : tmpCurrencyCountMap) {
            entry.value.free();
        }
        tmpCurrencyCountMap.clear();
        tmpBlueprintCountMap.clear();
        tmpManagerCardCountMap.clear();
        tmpRenovateCardCountMap.clear();
    }

    private static void unpackUndecidedItemPayloadToAtomicData(UndecidedItemPayload itemPayload,
                                                               ObjectIntMap<String> tmpPeacefulGearCountMap,
                                                               ObjectMap<ICurrency, BigNumber> tmpCurrencyCountMap) {
        // An undecided item without a consume payload is treated as gear; one with a consume
        // payload stands for a currency.
        if (itemPayload.getConsumePayload() == null) {
            unpackPeacefulGearItemPayload(itemPayload, tmpPeacefulGearCountMap);
        } else {
            unpackCurrencyItemPayload(itemPayload, tmpCurrencyCountMap);
        }
    }

    private static void unpackPeacefulGearItemPayload(UndecidedItemPayload payload,
                                                      ObjectIntMap<String> countMap) {
        // The result maps item names to amounts, and totals add up across passes, so the same gear
        // rolled once in each of 3 passes ends up as 3.
        for (ObjectIntMap.Entry<String> entry : payload.getResult()) {
            int count = entry.value;
            countMap.getAndIncrement(entry.key, 0, count);
        }
    }

    private static void unpackCurrencyItemPayload(UndecidedItemPayload payload,
                                                  ObjectMap<ICurrency, BigNumber> countMap) {
        // Only the first reward of the consume payload decides which currency branch is taken.
        ARewardPayload consumePayload = payload.getConsumePayload().getRewards().first();
        if (consumePayload == null) return;
        if (consumePayload instanceof CurrencyPayload) {
            ObjectIntMap<String> result = payload.getResult();
            if (result.isEmpty()) return;
            CurrencyPayload currencyPayload = (CurrencyPayload) consumePayload;
            // Only the first value in the result map is read as the currency amount.
            int currencyCount = result.values().next();
            if (currencyCount == 0) return;
            ICurrency currency = currencyPayload.getType();
            if (!countMap.containsKey(currency)) {
                // A pooled number is created the first time a currency appears, and later amounts
                // are added into it.
                countMap.put(currency, BigNumber.pool());
            }
            countMap.get(currency).add(currencyCount);
        } else if(consumePayload instanceof ScalableSCPayload) {
            ScalableSCPayload scalableSCPayload = (ScalableSCPayload) consumePayload;
            // The temporary number is freed on both the zero path and after it is added, so it
            // never stays checked out of the pool.
            BigNumber tmp = BigNumber.pool();
            scalableSCPayload.getRealCount(tmp);
            // Zero amounts return early, so no empty SC entry is created.
            if (tmp.equals(BigNumber.ZERO)) {
                tmp.free();
                return;
            }
            if (!countMap.containsKey(Currency.SC)) {
                countMap.put(Currency.SC, BigNumber.pool());
            }
            countMap.get(Currency.SC).add(tmp);
            tmp.free();
        } else if (consumePayload instanceof UpgradeCurrencyPayload) {
            ObjectIntMap<String> result = payload.getResult();
            if (result.isEmpty()) return;
            // As in the currency branch, the first result value is the amount, and it is added
            // under the upgrade currency.
            int upgradeCurrencyAmount = result.values().next();
            if (upgradeCurrencyAmount == 0) return;
            if (!countMap.containsKey(Currency.UC)) {
                countMap.put(Currency.UC, BigNumber.pool());
            }
            countMap.get(Currency.UC).add(upgradeCurrencyAmount);
        }
    }

    private static void unpackRandomBlueprintPayloadToAtomicData(RandomBlueprintPayload payload,
                                                                 ObjectIntMap<String> countMap) {
        // A null result list means nothing was rolled, so nothing is counted.
        if (payload.getResult() == null) return;

        // Each name in the list counts once, so duplicates add up: a list with one name twice
        // gives 2.
        for (String blueprintName : payload.getResult()) {
            countMap.getAndIncrement(blueprintName, 0, 1);
        }
    }

    private static void unpackBlueprintPayloadToAtomicData(BlueprintPayload payload,
                                                           ObjectIntMap<String> countMap) {
        String blueprintName = payload.getBlueprintData().getItemName();
        int amount = payload.getCount();
        // A fixed blueprint adds its full count in one step rather than one per entry.
        countMap.getAndIncrement(blueprintName, 0, amount);
    }

    private static void unpackManagerCardPayloadToAtomicData(ManagerCardPayload payload,
                                                             ObjectIntMap<String> countMap) {
        if (payload.getResult() == null) return;

        // Each occurrence of a card name adds 1, so the total tracks how many copies were drawn.
        for (String managerCardName : payload.getResult()) {
            countMap.getAndIncrement(managerCardName, 0, 1);
        }
    }

    private static void unpackRenovateCardPayloadToAtomicData(RenovateCardPayload payload,
                                                              ObjectIntMap<String> countMap) {
        if (payload.getResult() == null) return;

        for (Integer renovateCardId : payload.getResult()) {
            // Ids are stored as string keys so every card map shares the same type;
            // packRenovateCard turns them back with Integer.valueOf, so 7 becomes "7" and then 7
            // again.
            countMap.getAndIncrement(String.valueOf(renovateCardId), 0, 1);
        }
    }

    private static void unpackMissionCurrencyPayloadToAtomicData(CurrencyPayload payload,
                                                                 ObjectMap<ICurrency,BigNumber> countMap) {
        ICurrency iCurrency = payload.getType();

        // Currency payloads without a type are skipped and left out of the summary.
        if (iCurrency == null) return;

        if (!countMap.containsKey(iCurrency)) {
            countMap.put(iCurrency, BigNumber.pool());
        }
        countMap.get(iCurrency).add(payload.getCount());
    }

    private static void unpackUpgradeCurrencyPayloadToAtomicData(UpgradeCurrencyPayload payload,
                                                                 ObjectMap<ICurrency,BigNumber> countMap) {
        if (!countMap.containsKey(Currency.UC)) {
            countMap.put(Currency.UC, BigNumber.pool());
        }
        // Uses getRealCount instead of a raw count, the same way the SC branch above asks the
        // payload for its real amount.
        countMap.get(Currency.UC).add(payload.getRealCount());
    }

    /**
     * Builds one undecided item per gear name, with the result filled in and both the exact filter
     * and the fixed count set to the summed total.
     */
    private static void packPeacefulGears(ObjectIntMap<String> countMap, Array<ARewardPayload> output) {
        for (ObjectIntMap.Entry<String> pair : countMap) {
            UndecidedItemPayload payload = new UndecidedItemPayload();
            payload.getResult().put(pair.key, pair.value);
            payload.setExactItemFilter(pair.key);
            payload.setFixedItemCount(pair.value);
            output.add(payload);
        }
    }

    private static void packCurrencies(ObjectMap<ICurrency, BigNumber> countMap, Array<ARewardPayload> output) {
        for (ObjectMap.Entry<ICurrency, BigNumber> pair : countMap) {
            ICurrency currency = pair.key;
            BigNumber count = pair.value;
            // Totals equal to zero are skipped, so a currency that only added zeros leaves no
            // entry.
            if (count.equals(BigNumber.ZERO)) continue;
            if (currency.equals(Currency.SC)) {
                // SC stays a BigNumber by going through the value override, while UC and other
                // currencies are cut down to int with toNativeInt.
                ScalableSCPayload payload = new ScalableSCPayload(1f);
                payload.getValueOverride().set(count);
                output.add(payload);
            } else if (currency.equals(Currency.UC)) {
                UpgradeCurrencyPayload payload = new UpgradeCurrencyPayload();
                payload.setCount(count.toNativeInt());
                output.add(payload);
            } else {
                CurrencyPayload payload = new CurrencyPayload();
                payload.setType(pair.key);
                payload.setCurrencyAmount(count.toNativeInt());
                output.add(payload);
            }
        }
    }

    private static void packPets(ObjectIntMap<PetPayload> countMap, Array<ARewardPayload> output) {
        for (ObjectIntMap.Entry<PetPayload> pair : countMap) {
            output.add(pair.key);
        }
    }

    private static void packBlueprints(ObjectIntMap<String> countMap, Array<ARewardPayload> output) {
        for (ObjectIntMap.Entry<String> pair : countMap) {
            String blueprintName = pair.key;
            int count = pair.value;
            // One blueprint payload per name, carrying the summed count.
            BlueprintPayload payload = new BlueprintPayload(blueprintName, count);
            output.add(payload);
        }
    }

    private static void packManagerCards(ObjectIntMap<String> countMap, Array<ARewardPayload> output) {
        for (ObjectIntMap.Entry<String> pair : countMap) {
            ManagerCardPayload payload = new ManagerCardPayload();
            // The total is expanded back into repeated names, so a count of 3 for one card gives a
            // result list with that name three times.
            for (int i = 0; i < pair.value; i++) {
                payload.getResult().add(pair.key);
            }
            output.add(payload);
        }
    }

    private static void packRenovateCard(ObjectIntMap<String> countMap, Array<ARewardPayload> output) {
        for (ObjectIntMap.Entry<String> pair : countMap) {
            RenovateCardPayload payload = new RenovateCardPayload();
            for (int i = 0; i < pair.value; i++) {
                // Each key is turned back into its integer id and repeated as many times as it was
                // counted.
                payload.getResult().add(Integer.valueOf(pair.key));
            }
            output.add(payload);
        }
    }

    public static AChestInfoDialog getInfoDialog() {
        // Returns the ChestInfoDialog held by DialogManager, typed as its AChestInfoDialog base.
        return DialogManager.get(ChestInfoDialog.class);
    }
}
