/*
 * Runs the zombie hunt mode: level progress kept as a win count in the save, per-level marble
 * rewards, a daily voucher grant, chest redemption paid in a currency, and the start, win and lose
 * flow of fights. Static helpers fetch config and save through API lookups on each call, so they
 * always reflect the current state. A fight start only checks that the fight cost is affordable;
 * onWin charges it, grants the reward for the level just beaten, then advances the win count.
 * Redemption finds the largest affordable chest count with a doubling search followed by a binary
 * search over SaveData.canAfford.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.timedresets.DailyResetEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.ZombieHuntSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.ZombieHuntGameData;
import com.dralevia.zombieoutpost.events.MetroRunEvent;
import com.dralevia.zombieoutpost.events.ModeEvent;
import com.dralevia.zombieoutpost.events.ZombieHuntFightLoseEvent;
import com.dralevia.zombieoutpost.events.ZombieHuntFightWinEvent;
import com.dralevia.zombieoutpost.events.ZombieHuntSweepEvent;
import com.dralevia.zombieoutpost.events.missions.MissionFightStartedEvent;
import com.dralevia.zombieoutpost.logic.fight.MissionMode;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.ZombieHuntFeature;
import com.dralevia.zombieoutpost.logic.zombiehunt.ZombieHuntFightSystem;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionEnemies;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor registers each instance with the EventModule, so every instance created receives
 * daily resets.
 */
public class ZombieHuntSystem implements EventListener {

    private final static Logger log = LoggerFactory.getLogger(ZombieHuntSystem.class);
    /**
     * Created once per instance and shared by startFight and callers of getFightSystem.
     */
    private final ZombieHuntFightSystem fightSystem;

    public ZombieHuntFightSystem getFightSystem() {
        return fightSystem;
    }

    public ZombieHuntSystem() {
        this.fightSystem = new ZombieHuntFightSystem();

        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * Runs at HIGHEST priority among DailyResetEvent handlers.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDailyReset(DailyResetEvent event) {
        // Vouchers are granted only while the zombie hunt feature is ACTIVE, so players without
        // the feature unlocked get nothing on reset.
        if (API.get(TutorialFeatureManager.class).getFeature(ZombieHuntFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE) return;
        generateDailyTicketPayload(getConfig().getDailyTicketGiveAmount()).silentGrant();
    }

    private CurrencyPayload generateDailyTicketPayload(int amount) {
        CurrencyPayload payload = new CurrencyPayload();
        payload.setType(CustomCurrency.ZOMBIE_HUNT_VOUCHER);
        payload.setCurrencyAmount(amount);
        payload.setOriginType("reward");
        payload.setOrigin("daily_reset");
        // forceAdd is false, with the origin recorded as a daily_reset reward.
        payload.setForceAdd(false);
        return payload;
    }

    public void claimPrevious() {
        claimPrevious(getPreviousMarbleReward());
    }

    /**
     * A null reward means no level has been won yet, and then neither the grant nor the sweep
     * event happens.
     */
    public void claimPrevious(RewardPayload previousMarbleReward) {
        if (previousMarbleReward == null) return;

        TransactionManager transactionManager = API.get(TransactionManager.class);
        transactionManager.grantReward(previousMarbleReward, null, false, true);

        // The sweep event fires only after the reward has been handed to the TransactionManager.
        API.get(EventModule.class).quickFire(ZombieHuntSweepEvent.class);
    }

    private void addCurrencyToPayload(RewardPayload payload, CustomCurrency currency, int amount) {
        // Zero or negative amounts are skipped, so the payload lists only the marble types the
        // level actually gives.
        if (amount > 0) {
            CurrencyPayload currencyPayload = new CurrencyPayload();
            currencyPayload.setType(currency);
            currencyPayload.setCurrencyAmount(amount);
            payload.getRewards().add(currencyPayload);
        }
    }

    public RewardPayload getPreviousMarbleReward() {
        RewardPayload payload = null;
        // The last beaten level is one below the win count: 3 wins gives level data 2, while 0
        // wins gives -1 and the method returns null.
        int winCount = getSave().getWinCount() - 1;
        if (winCount > -1) {
            payload = new RewardPayload();
            ZombieHuntGameData.ZombieHuntLevelData levelData = getLevelData(winCount);

            addCurrencyToPayload(payload, CustomCurrency.COMMON_MARBLE, levelData.getCommonMarbleCount());
            addCurrencyToPayload(payload, CustomCurrency.RARE_MARBLE, levelData.getRareMarbleCount());
            addCurrencyToPayload(payload, CustomCurrency.EPIC_MARBLE, levelData.getEpicMarbleCount());
            addCurrencyToPayload(payload, CustomCurrency.LEGENDARY_MARBLE, levelData.getLegendaryMarbleCount());

            payload.setOrigin("zombie_hunt_level_reward");
            payload.setOriginType("reward");
        }
        return payload;
    }

    public RewardPayload getCurrentMarbleReward() {
        int winCount = getSave().getWinCount();
        RewardPayload payload = new RewardPayload();
        // getLevelData clamps the index, so after all levels are won this returns the last level's
        // marbles, not an out-of-range entry.
        ZombieHuntGameData.ZombieHuntLevelData levelData = getLevelData(winCount);

        addCurrencyToPayload(payload, CustomCurrency.COMMON_MARBLE, levelData.getCommonMarbleCount());
        addCurrencyToPayload(payload, CustomCurrency.RARE_MARBLE, levelData.getRareMarbleCount());
        addCurrencyToPayload(payload, CustomCurrency.EPIC_MARBLE, levelData.getEpicMarbleCount());
        addCurrencyToPayload(payload, CustomCurrency.LEGENDARY_MARBLE, levelData.getLegendaryMarbleCount());

        payload.setOrigin("zombie_hunt_level_reward");
        payload.setOriginType("reward");

        return payload;
    }

    public RewardPayload getCombinedPayload(int winCount) {
        ZombieHuntGameData.ZombieHuntLevelData levelData = getLevelData(winCount);
        RewardPayload payload = new RewardPayload();

        addCurrencyToPayload(payload, CustomCurrency.COMMON_MARBLE, levelData.getCommonMarbleCount());
        addCurrencyToPayload(payload, CustomCurrency.RARE_MARBLE, levelData.getRareMarbleCount());
        addCurrencyToPayload(payload, CustomCurrency.EPIC_MARBLE, levelData.getEpicMarbleCount());
        addCurrencyToPayload(payload, CustomCurrency.LEGENDARY_MARBLE, levelData.getLegendaryMarbleCount());
        // Unlike the two marble-only getters, this payload also carries the level's extra reward
        // as BLACK_VOUCHER; onWin grants it.
        addCurrencyToPayload(payload, CustomCurrency.BLACK_VOUCHER, levelData.getExtraRewardCount());

        payload.setOrigin("zombie_hunt_level_reward");
        payload.setOriginType("reward");

        return payload;
    }

    public static int getCurrentLevel() {
        // Zero-based level capped at the last index: with 10 levels and 10 wins, min(9, 10) gives
        // 9.
        return Math.min(getMaxWinCount() - 1, getWinCount());
    }

    public static ZombieHuntSaveData getSave() {
        return API.get(SaveData.class).get().getZombieHuntSaveData();
    }

    public static void redeemRewardTransaction(ZombieHuntGameData.RedeemableRewardData data) {
        redeemRewardTransaction(data, null);
    }

    /**
     * True as soon as any configured entry can pay for at least one chest.
     */
    public static boolean hasRedeemableRewards() {
        Array<ZombieHuntGameData.RedeemableRewardData> redeemRewards = getConfig().getRedeemRewards();

        for (ZombieHuntGameData.RedeemableRewardData data : redeemRewards) {
            if (getRedeemChestCount(data) > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Redeems as many chests as affordable for every redeemable entry, then grants them together
     * as one reward payload.
     */
    public static void redeemAvailableRewards(Actor sourceActor) {
        Array<ZombieHuntGameData.RedeemableRewardData> redeemableRewards = collectRedeemableRewards();
        if (redeemableRewards.isEmpty()) {
            return;
        }

        RewardPayload rewardPayload = new RewardPayload();
        rewardPayload.setOrigin("zombie_hunt_redeem");
        rewardPayload.setOriginType("reward");

        for (ZombieHuntGameData.RedeemableRewardData data : redeemableRewards) {
            Cost<ICurrency> costSource = data.getCost();
            ChestPayload chestSource = extractChestPayload(data);
            // Entries without a cost or whose first reward is not a chest are skipped instead of
            // aborting the batch.
            if (costSource == null || chestSource == null) {
                continue;
            }

            int chestCount = getRedeemChestCount(data);
            if (chestCount <= 0) {
                continue;
            }

            int amountPerChest = costSource.getCount().toNativeInt();
            // The whole batch is charged in one cost: 50 per chest and a chest count of 3 consume
            // 150, and the chest count becomes the source count times 3.
            Cost<ICurrency> consumeCost = Cost.make(costSource.getCurrency(), amountPerChest * chestCount);
            consumeCost.setSku(costSource.getSku());
            consumeCost.setCustomPayloadSKU(costSource.getCustomPayloadSKU());

            ChestPayload chestPayload = new ChestPayload();
            chestPayload.setName(chestSource.getName());
            chestPayload.setCount(chestSource.getCount() * chestCount);
            chestPayload.setOrigin("zombie_hunt_redeem");
            chestPayload.setOriginType("reward");
            chestPayload.setSourceActor(sourceActor);

            // The chest is added inside the callback given to performTransaction, so it joins the
            // payload only if that call runs the callback.
            API.get(SaveData.class).performTransaction(consumeCost, "zombie_hunt_redeem", "reward", () -> {
                rewardPayload.getRewards().add(chestPayload);
            });
        }

        // When every transaction was skipped, nothing is granted.
        if (rewardPayload.getRewards().isEmpty()) {
            return;
        }
        API.get(TransactionManager.class).grantReward(rewardPayload, null, false, true);
    }

    /**
     * Redeems a single chest: the chest count is checked only to be above zero, and one chest's
     * cost is charged for the source chest count.
     */
    private static void redeemRewardTransaction(ZombieHuntGameData.RedeemableRewardData data, Runnable onSuccess) {
        if (data == null) return;

        Cost<ICurrency> costSource = data.getCost();
        if (costSource == null) return;

        ChestPayload chestSource = extractChestPayload(data);
        if (chestSource == null) return;

        int chestCount = getRedeemChestCount(data);
        if (chestCount <= 0) return;

        int amountPerChest = costSource.getCount().toNativeInt();
        Cost<ICurrency> consumeCost = Cost.make(costSource.getCurrency(), amountPerChest);
        consumeCost.setSku(costSource.getSku());
        consumeCost.setCustomPayloadSKU(costSource.getCustomPayloadSKU());

        ChestPayload chestPayload = new ChestPayload();
        chestPayload.setName(chestSource.getName());
        chestPayload.setCount(chestSource.getCount());
        chestPayload.setOrigin("zombie_hunt_redeem");
        chestPayload.setOriginType("reward");
        chestPayload.setSourceActor(chestSource.getSourceActor());

        RewardPayload rewardPayload = new RewardPayload();
        rewardPayload.setOrigin("zombie_hunt_redeem");
        rewardPayload.setOriginType("reward");
        rewardPayload.getRewards().add(chestPayload);

        // The reward is granted, and onSuccess handed on, only inside the transaction callback.
        API.get(SaveData.class).performTransaction(consumeCost, "zombie_hunt_redeem", "reward", () -> {
            API.get(TransactionManager.class).grantReward(rewardPayload, onSuccess);
        });
    }

    public static int getRedeemChestCount(ZombieHuntGameData.RedeemableRewardData data) {
        if (data == null) return 0;
        return getRedeemChestCount(data.getCost());
    }

    private static int getRedeemChestCount(Cost<ICurrency> costSource) {
        if (costSource == null) return 0;

        // Redemptions left under the cost's limit, floored at 0; an unlimited cost is treated as
        // Integer.MAX_VALUE.
        int remainingRedemptions = costSource.hasLimit()
                ? Math.max(costSource.getLimit() - costSource.getUsed(), 0)
                : Integer.MAX_VALUE;
        if (remainingRedemptions == 0) {
            return 0;
        }

        SaveData saveData = API.get(SaveData.class);
        // Checking a count of 1 first gives the search a lower bound that is known to be
        // affordable.
        if (!saveData.canAfford(costSource, 1)) {
            return 0;
        }

        // doubling search for an unaffordable count, then binary search below it
        int low = 1;
        int high = 2;

        // Loop invariant: low is affordable, and high only grows while it is below the remaining
        // redemptions.
        while (high < remainingRedemptions) {
            if (!saveData.canAfford(costSource, high)) {
                return findMaxRedeemChestCount(saveData, costSource, low, high - 1);
            }
            low = high;
            // Once high reaches half of the remaining count, it jumps straight to that count
            // instead of doubling, so it never overshoots it or overflows near Integer.MAX_VALUE.
            // Example with 10 left and 5 affordable: high goes 2, 4, 8; 8 fails, so the search
            // runs over 4..7.
            high = high >= remainingRedemptions / 2 ? remainingRedemptions : high * 2;
        }

        // The loop has left high at or above the remaining count, so the full remaining count is
        // tested directly.
        if (saveData.canAfford(costSource, remainingRedemptions)) {
            return remainingRedemptions;
        }
        // Here low is affordable and the remaining count is not, so the answer lies between low
        // and remaining - 1.
        return findMaxRedeemChestCount(saveData, costSource, low, remainingRedemptions - 1);
    }

    /**
     * Returns the largest affordable count in [low, high], assuming low is affordable and
     * affordability only drops as the count grows.
     */
    private static int findMaxRedeemChestCount(SaveData saveData, Cost<ICurrency> costSource, int low, int high) {
        while (low < high) {
            // Rounding the midpoint up makes low = medium always progress; the unsigned shift
            // keeps the sum from going negative. Example over 4..7: medium 6 fails, high becomes
            // 5; medium 5 passes, low becomes 5; the result is 5.
            int medium = low + ((high - low + 1) >>> 1);
            if (saveData.canAfford(costSource, medium)) {
                low = medium;
            } else {
                high = medium - 1;
            }
        }
        return low;
    }

    /**
     * Only the first reward of the configured payload is used, and it must be a ChestPayload; any
     * other case yields null, so callers skip the entry.
     */
    private static ChestPayload extractChestPayload(ZombieHuntGameData.RedeemableRewardData data) {
        RewardPayload payload = data.getPayload();
        if (payload == null || payload.getRewards().isEmpty()) {
            return null;
        }

        ARewardPayload rewardPayload = payload.getRewards().first();
        if (!(rewardPayload instanceof ChestPayload)) {
            return null;
        }

        return (ChestPayload) rewardPayload;
    }

    private static Array<ZombieHuntGameData.RedeemableRewardData> collectRedeemableRewards() {
        Array<ZombieHuntGameData.RedeemableRewardData> redeemableRewards = new Array<>();
        Array<ZombieHuntGameData.RedeemableRewardData> redeemRewards = getConfig().getRedeemRewards();

        for (ZombieHuntGameData.RedeemableRewardData data : redeemRewards) {
            if (getRedeemChestCount(data) > 0) {
                redeemableRewards.add(data);
            }
        }

        return redeemableRewards;
    }

    public static String getBossLevelFormated(int level) {
        // Reuses the shared MiscUtils.builderNTA buffer, which is cleared first; the returned
        // String is a separate copy.
        CharArray nullTerminatedArray = MiscUtils.builderNTA;
        nullTerminatedArray.setLength(0);
        // Shows the level one-based: index 0 is displayed as 1.
        nullTerminatedArray.append(level + 1);

        return nullTerminatedArray.toString();
    }

    public static ZombieHuntGameData.ZombieHuntLevelData getCurrentLevelData() {
        return getLevelData(getWinCount());
    }

    public static ZombieHuntGameData getConfig() {
        return GameData.get().getZombieHuntGameData();
    }

    public static ZombieHuntGameData.ZombieHuntLevelData getLevelData(int levelNum) {
        // Clamps the index to the configured range, so negative or too-high indexes return the
        // first or last level.
        int clampLevelNum = MathUtils.clamp(levelNum, 0, getConfig().getLevelsAmount() - 1);
        return getConfig().getLevelData(clampLevelNum);
    }

    public void performTransactionAndStartFight() {
        // Returns without effect when every level is won or the fight cost is unaffordable;
        // nothing is charged here.
        if (allLevelsCompleted()) return;

        Cost<ICurrency> cost = getConfig().getFightCost();
        SaveData saveData = API.get(SaveData.class);

        if (!saveData.canAfford(cost)) {
            return;
        }

        startFight();
    }

    private void startFight() {
        fightSystem.startFight();
        // The fight system is started before the started event fires for ZOMBIE_HUNT mode.
        MissionFightStartedEvent.fire(MissionMode.ZOMBIE_HUNT);
    }

    public void onLose() {
        API.get(EventModule.class).quickFire(ZombieHuntFightLoseEvent.class);
        // A loss leaves the win count unchanged and reports it with the LOSE outcome.
        MetroRunEvent.fire(API.get(SaveData.class).get().getZombieHuntSaveData().getWinCount(), ModeEvent.Outcome.LOSE);
    }

    public static int getWinCount() {
        return API.get(SaveData.class).get().getZombieHuntSaveData().getWinCount();
    }

    public static int getMaxWinCount() {
        return getConfig().getLevelsAmount();
    }

    public static boolean allLevelsCompleted() {
        return getWinCount() >= getMaxWinCount();
    }

    public void onWin() {
        Cost<ICurrency> cost = getConfig().getFightCost();
        SaveData saveData = API.get(SaveData.class);
        // The success callback runs the reward and progress steps; the failure callback only logs
        // a warning, leaving progress untouched.
        saveData.performSafeTransaction(cost, "zombie_hunt", "zombie_hunt_fight", () -> {
            ZombieHuntSaveData data = API.get(SaveData.class).get().getZombieHuntSaveData();

            int winCount = data.getWinCount();

            // The reward uses the count before the increment, which is the index of the level just
            // beaten: 0 wins grants level 0's reward, then the count becomes 1.
            grantWinReward(winCount);

            winCount++;
            // Capped at the level count, so extra wins after the last level do not push the count
            // past it.
            data.setWinCount(Math.min(getMaxWinCount(), winCount));

            API.get(EventModule.class).quickFire(ZombieHuntFightWinEvent.class);
            // Unlike onLose, the run event reports the win count after the increment.
            MetroRunEvent.fire(data.getWinCount(), ModeEvent.Outcome.WIN);
        }, () -> log.warn("zombie hunt win could not consume fight cost"));
    }

    private void grantWinReward(int winCount) {
        RewardPayload rewardPayload = getCombinedPayload(winCount);

        API.get(TransactionManager.class).grantReward(rewardPayload, null, true);
    }

    public static boolean canAffordFight() {
        Cost<ICurrency> cost = getConfig().getFightCost();

        return API.get(SaveData.class).canAfford(cost);
    }

    public static String getCurrentEnemySkinName() {
        // The enemy skin is chosen from the raw win count, not the clamped level.
        return MissionEnemies.getSkinForCount(getWinCount());
    }
}
