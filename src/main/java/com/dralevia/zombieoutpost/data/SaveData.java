/*
 * Holds the player's save and acts as the game's gateway for balances, slot progress, consumable
 * items, transactions and analytics parameters, on top of the generic ASaveData base. loadCallback
 * points the context field at the main game level data, and most slot and currency methods then
 * read and mutate that object in place. Purchases flow from performSafeTransaction through
 * canAfford, then lock and spendCost, which branches on the cost's currency and calls the
 * SpendHandler; success fires a CurrencyUpdated event, runs the caller's callback, unlocks and
 * force-saves. Several scratch collections and builders are reused across calls, so returned
 * collections are overwritten by the next call to the same method family. The rest fills header,
 * support and analytics maps from the save, the rush controllers and platform services.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.YooMoney;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.SerializableObjectIntMap;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.AdTicketEvent;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.aq.GetHardEvent;
import com.dralevia.engine.events.aq.LevelStep;
import com.dralevia.engine.events.aq.SpendHardEvent;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.events.list.billing.LockShopItemsEvent;
import com.dralevia.engine.events.payments.PlayerSpentCurrencyEvent;
import com.dralevia.engine.events.timedresets.DailyResetEvent;
import com.dralevia.engine.gameauth.data.GameAccount;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.ContextDataType;
import com.dralevia.engine.logic.data.RushContextWrapper;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.billing.ProductType;
import com.dralevia.engine.platform.billing.VirtualCurrencyIPurchase;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.NetworkConnectivity;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.migrators.MigratorV1;
import com.dralevia.zombieoutpost.data.migrators.MigratorV10;
import com.dralevia.zombieoutpost.data.migrators.MigratorV11;
import com.dralevia.zombieoutpost.data.migrators.MigratorV12;
import com.dralevia.zombieoutpost.data.migrators.MigratorV13;
import com.dralevia.zombieoutpost.data.migrators.MigratorV14;
import com.dralevia.zombieoutpost.data.migrators.MigratorV15;
import com.dralevia.zombieoutpost.data.migrators.MigratorV16;
import com.dralevia.zombieoutpost.data.migrators.MigratorV17;
import com.dralevia.zombieoutpost.data.migrators.MigratorV18;
import com.dralevia.zombieoutpost.data.migrators.MigratorV19;
import com.dralevia.zombieoutpost.data.migrators.MigratorV2;
import com.dralevia.zombieoutpost.data.migrators.MigratorV20;
import com.dralevia.zombieoutpost.data.migrators.MigratorV21;
import com.dralevia.zombieoutpost.data.migrators.MigratorV22;
import com.dralevia.zombieoutpost.data.migrators.MigratorV23;
import com.dralevia.zombieoutpost.data.migrators.MigratorV24;
import com.dralevia.zombieoutpost.data.migrators.MigratorV25;
import com.dralevia.zombieoutpost.data.migrators.MigratorV3;
import com.dralevia.zombieoutpost.data.migrators.MigratorV4;
import com.dralevia.zombieoutpost.data.migrators.MigratorV5;
import com.dralevia.zombieoutpost.data.migrators.MigratorV6;
import com.dralevia.zombieoutpost.data.migrators.MigratorV7;
import com.dralevia.zombieoutpost.data.migrators.MigratorV8;
import com.dralevia.zombieoutpost.data.migrators.MigratorV9;
import com.dralevia.zombieoutpost.events.GearEvent;
import com.dralevia.zombieoutpost.events.HCSourceSinkEvent;
import com.dralevia.zombieoutpost.events.HCSpendEvent;
import com.dralevia.zombieoutpost.events.ItemListUpdated;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.StarUpgraded;
import com.dralevia.zombieoutpost.events.TradeRoadmapAfkStateChangedEvent;
import com.dralevia.zombieoutpost.events.devlist.ScreenTime;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.leaderboard.managers.RealmLeaderboardManager;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.DiamondBilling;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.fight.FighterStats;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.PushNotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.UpgradeCurrencyPayload;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushController;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushModel;
import com.dralevia.zombieoutpost.screens.OutpostGameScreen;
import com.dralevia.zombieoutpost.specialization.logic.SpecializationManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveData extends ASaveData<PlayerData> implements NetworkConnectivity.ICustomHeaderProvider {

    private static final Logger log = LoggerFactory.getLogger(SaveData.class);
    /**
     * Kept in memory with a plain getter and setter; nothing in this class reads it.
     */
    private String accessToken;

    /**
     * Active level data read by getSc, the slot methods and the progress getters; it stays null
     * until loadCallback or setContext runs, so those methods must not be called before loading,
     * and only getUserParams guards against null.
     */
    private PlayerLevelData context;
    /**
     * One set shared by getDefaultLevelCharacters, getLevelCharacters and getExtraLevelCharacters;
     * each of them clears it first, so a set returned by one is emptied and refilled by the next
     * call to any of the three.
     */
    private ObjectSet<String> levelCharList = new ObjectSet<>();

    /**
     * Only changed by incrementGameResumedCount and never reset here.
     */
    private int gameResumedCount;
    /**
     * Scratch list returned by getAvailableOrderItems; callers that keep the result across calls
     * must copy it, since the next call clears and refills it.
     */
    private Array<String> tmp = new Array<>();

    /**
     * Denominator for the progress ratios; at its default of zero getUserParams reports
     * progress_param as "0", and getProgressPercent divides by it directly.
     */
    private int levelProgressMax = 0;

    /**
     * Reusable cost objects for canAffordSC and canAffordHC, whose count is overwritten on each
     * call, so the returned check is only valid for that call's value.
     */
    private Cost<ICurrency> tmpCost = Cost.make(Currency.SC, 0);
    private Cost<ICurrency> tmpCostHc = Cost.make(Currency.HC, 0);
    /**
     * Slot levels at which a star upgrade also unlocks another station; Array.contains with false
     * compares by equals, which matters because these are boxed Integers.
     */
    private final Array<Integer> machineUnlockLevels = new Array<>(new Integer[]{9, 49, 99});

    /**
     * Reused map handed to NetworkConnectivity; it is cleared and refilled on each
     * getAdditionalRequestHeaders call.
     */
    private ObjectMap<String, String> headersTmp = new ObjectMap<>();

    /**
     * Reused builder for the stat_boosts JSON string, sized to avoid growth for the eleven pairs
     * written into it.
     */
    private final CharArray statBoostsBuilder = new CharArray(512);

    /**
     * Looked up in loadCallback and again lazily in gameTick, in case a tick arrives first.
     */
    private GameplayTimeStateManager gameplayTimeStateManager;

    public ObjectSet<String> getLevelCharList() {
        return levelCharList;
    }

    public int getLevelProgressMax() {
        return levelProgressMax;
    }

    public void setLevelProgressMax(int levelProgressMax) {
        this.levelProgressMax = levelProgressMax;
    }

    public PlayerLevelData getContext() {
        return context;
    }

    public void setContext(PlayerLevelData context) {
        this.context = context;
    }

    private String lastEnteredFlagshipId;

    public String getLastEnteredFlagshipId() {
        return lastEnteredFlagshipId;
    }

    public void setLastEnteredFlagshipId(String lastEnteredFlagshipId) {
        this.lastEnteredFlagshipId = lastEnteredFlagshipId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Builds the save handler for PlayerData, registers one migrator per save version and installs
     * itself as the header provider used by NetworkConnectivity.
     */
    public SaveData() {
        super(PlayerData.class);

        // Each migrator is registered under the version number matching its class; a new save
        // format needs the next number added to this sequence.
        registerMigrator(1, new MigratorV1());
        registerMigrator(2, new MigratorV2());
        registerMigrator(3, new MigratorV3());
        registerMigrator(4, new MigratorV4());
        registerMigrator(5, new MigratorV5());
        registerMigrator(6, new MigratorV6());
        registerMigrator(7, new MigratorV7());
        registerMigrator(8, new MigratorV8());
        registerMigrator(9, new MigratorV9());
        registerMigrator(10, new MigratorV10());
        registerMigrator(11, new MigratorV11());
        registerMigrator(12, new MigratorV12());
        registerMigrator(13, new MigratorV13());
        registerMigrator(14, new MigratorV14());
        registerMigrator(15, new MigratorV15());
        registerMigrator(16, new MigratorV16());
        registerMigrator(17, new MigratorV17());
        registerMigrator(18, new MigratorV18());
        registerMigrator(19, new MigratorV19());
        registerMigrator(20, new MigratorV20());
        registerMigrator(21, new MigratorV21());
        registerMigrator(22, new MigratorV22());
        registerMigrator(23, new MigratorV23());
        registerMigrator(24, new MigratorV24());
        registerMigrator(25, new MigratorV25());

        // Replaces any earlier provider, so request headers come from the most recently
        // constructed SaveData.
        NetworkConnectivity.setCustomHeaderProvider(this);
    }

    @Override
    public void loadCallback() {
        // Must run before any slot or balance call, since those dereference context; it always
        // points at the main level data, even if the navigation state is ASM.
        context = get().getMainGameLevelData();
        gameplayTimeStateManager = API.get(GameplayTimeStateManager.class);
    }

    public int getGameResumedCount() {
        return gameResumedCount;
    }

    public void incrementGameResumedCount() {
        gameResumedCount++;
    }

    /**
     * Returns the context's live BigNumber, so sub, add and set on it change the stored balance
     * directly without copying.
     */
    public BigNumber getSc() {
        return context.getSc();
    }

    @Override
    @Deprecated
    public boolean inLTE() {
        // True only while the navigation state is ASM; the result also picks the "LTE" or "main"
        // placement type in analytics events.
        return API.get(Navigation.class).getState() == Navigation.NavigationState.ASM;
    }

    @Override
    public String getContextName() {
        // Any state other than ASM reports "main".
        if (inLTE()) {
            return "asm-tmp";
        }
        return "main";
    }

    @Override
    public void onSessionStart() {
        ScreenTime.fire();
    }


    @Override
    protected void spendCost(Cost cost, String placement, String product, String placementType, SpendHandler handler, int bulkCount) {
        final PlayerData data = get();
        if (cost.getCurrency() == Currency.SC) {
            // Subtracts in place from the context balance; no floor is applied, so affordability
            // must be checked beforehand, as performSafeTransaction does.
            getSc().sub(cost.getCount());
            handler.success();
        } else if (cost.getCurrency() == Currency.HC) {
            // The cost is truncated to a native int before deduction; the stored value is not
            // clamped at zero here.
            int hc = cost.getCount().toNativeInt();
            data.setHc(data.getHc() - hc);
            // Analytics for the spend are only fired for a non-zero amount, so free or zero costs
            // leave no spend record; the total reported is the balance after deduction.
            if (hc != 0) {
                EventModule eventModule = API.get(EventModule.class);
                final SpendHardEvent hardEvent = eventModule.obtainFreeEvent(SpendHardEvent.class);
                hardEvent.setValue(hc + "");
                hardEvent.setTotal(data.getHc() + "");
                hardEvent.setItem(cost.getSku());
                hardEvent.setCurrencyName("gems");
                hardEvent.setCurrencyType("hard");
                hardEvent.setPlacementType(inLTE() ? "LTE" : "main");
                hardEvent.setPlacement(placement);
                eventModule.fireEvent(hardEvent);
            }
            if (hc != 0) {
                // The sink event carries the negative amount, e.g. a spend of 30 reports -30 with
                // the product as its type.
                HCSourceSinkEvent.fire(cost.getSku(), -hc, product);
                HCSpendEvent.fire(hc);
            }
            handler.success();
        } else if (cost.getCurrency() == Currency.IAP) {
            // Releases the lock taken in onSafeTransaction, because this branch never calls
            // handler.success, which would otherwise unlock.
            unlock();

            // When the cost qualifies for diamond payment, preProcessPurchaseProduct is asked
            // first; only if it returns false are shop items locked and the purchase validated
            // through auth with the diamond currency identifier and the GSTAT user params.
            if (DiamondBilling.canPurchaseWithDiamonds(cost)) {
                PlatformUtils platformUtils = API.get(PlatformUtils.class);
                ObjectMap<String, String> params = API.get(ASaveData.class).getUserParams(EventModule.AnalyticsEventType.GSTAT);
                final VirtualCurrencyIPurchase vcIPurchase = VirtualCurrencyIPurchase.create(cost.getSku(), cost.getCustomPayloadSKU(), "dummy");
                if (!platformUtils.Billing().preProcessPurchaseProduct(cost.getSku(), cost.getCustomPayloadSKU())) {
                    API.get(EventModule.class).quickFire(LockShopItemsEvent.class);
                    platformUtils.Billing().commonValidatePurchaseViaAuth(ProductType.INAPP, vcIPurchase, cost.getSku(), cost.getCustomPayloadSKU(), CustomCurrency.DIAMOND.getIdentifier(), "dummy", "0", null, bulkCount, params);
                }
            } else {
                PlatformUtils platformUtils = API.get(PlatformUtils.class);
                // Without diamond eligibility the billing service receives the SKU and custom
                // payload directly.
                platformUtils.Billing().purchaseProduct(cost.getSku(), cost.getCustomPayloadSKU());
            }
            // Returns before cost.use(), so for this currency the cost is not marked used by this
            // method.
            return;
        } else if (cost.getCurrency() == Currency.RW) {
            if (cost.isTicketOnlyRW()) {
                // Negative counts are treated as zero, and the balance is floored at zero, e.g. 2
                // tickets against a cost of 3 leaves 0 and reports 3 consumed.
                int ticketsToConsume = cost.getCount().toNativeInt();
                ticketsToConsume = Math.max(ticketsToConsume, 0);
                data.adTickets = Math.max(data.adTickets - ticketsToConsume, 0);
                EventModule eventModule = API.get(EventModule.class);
                // The count update fires even when nothing was consumed, while the spend and sink
                // events below only fire for a positive count.
                eventModule.quickFire(TicketsCountUpdatedEvent.class);
                if (ticketsToConsume > 0) {
                    final SpendHardEvent hardEvent = eventModule.obtainFreeEvent(SpendHardEvent.class);
                    hardEvent.setValue(String.valueOf(ticketsToConsume));
                    hardEvent.setTotal(String.valueOf(data.adTickets));
                    hardEvent.setItem(cost.getSku());
                    hardEvent.setCurrencyName("ad_ticket");
                    hardEvent.setCurrencyType("ad_ticket");
                    hardEvent.setPlacementType(inLTE() ? "LTE" : "main");
                    hardEvent.setPlacement(placement);
                    eventModule.fireEvent(hardEvent);

                    AdTicketEvent adTicketEvent = eventModule.obtainFreeEvent(AdTicketEvent.class);
                    adTicketEvent.fireSink(cost.getSku(), ticketsToConsume, data.adTickets);
                }

                handler.success();
            } else {
                // A non-ticket cost only unlocks here, without calling the handler, then falls
                // through to cost.use().
                unlock();
            }
        } else {
            final ICurrency costCurrency = cost.getCurrency();
            // Diamond costs are refused with a logged error and the handler is not called; the
            // same happens silently for a currency the mission bank has not unlocked.
            if (costCurrency.equals(CustomCurrency.DIAMOND)) {
                log.error("Trying to purchase something with diamonds");
            } else if (get().getMissionsData().getBank().unlockedCurrency(costCurrency)) {
                MissionsCurrencyManager currencyManager = API.get(MissionsCurrencyManager.class);
                // Delegates the deduction and its bookkeeping to MissionsCurrencyManager, passing
                // the cost's SKU as the item.
                currencyManager.purchase(cost, placement, product, cost.getSku(), placementType, bulkCount);
                handler.success();
            }
        }
        cost.use();
    }

    @EventHandler
    public void onPlayerSpentCurrencyEvent(PlayerSpentCurrencyEvent event) {
        // USD spending is only accumulated while the navigation state is ASM; in every other state
        // the event is ignored and nothing is saved.
        if (API.get(Navigation.class).getState() != Navigation.NavigationState.ASM) return;
        get().setPurchaseAmountUSDInASM(get().getPurchaseAmountUSDInASM() + event.getValueUSD());
        save();
    }

    @EventHandler
    public void onDailyReset(DailyResetEvent event) {
        boolean hasUpdates = false;
        boolean missionsRoadmapChanged = false;
        if (get().isSkipDrawTicketPurchaseConfirmToday()) {
            get().setSkipDrawTicketPurchaseConfirmToday(false);
            hasUpdates = true;
        }
        if (get().getWorldFightSharesSentToday() > 0) {
            get().setWorldFightSharesSentToday(0);
            hasUpdates = true;
        }
        PlayerLevelData mainGameLevelData = get().getMainGameLevelData();
        // Main level data may be null before loading, so this counter is skipped in that case.
        if (mainGameLevelData != null && mainGameLevelData.getRoadmapBlockedRunStartsToday() > 0) {
            mainGameLevelData.setRoadmapBlockedRunStartsToday(0);
            hasUpdates = true;
            missionsRoadmapChanged = true;
        }
        if (hasUpdates) {
            forceSave();
        }
        if (missionsRoadmapChanged) {
            TradeRoadmapAfkStateChangedEvent.fire();
        }
        // Runs on every daily reset, whether or not anything was cleared.
        PushNotificationsManager.PushNotificationType.DAILY_RESET.update();
    }

    @Override
    public boolean canAfford(Cost<ICurrency> cost, int bulkCount) {
        final PlayerData data = get();
        final ICurrency currency = cost.getCurrency();
        if (cost.isFree()) return true;

        // The pooled amount must be freed exactly once; each branch below frees it before
        // returning.
        BigNumber amount = cost.getBulkCountPooled(bulkCount);
        if (currency == Currency.SC) {
            final int c = getSc().compareTo(amount);
            amount.free();
            return c >= 0;
        } else if (currency == Currency.HC) {
            // The pooled amount is truncated to an int before comparison, e.g. 12.7 compares as
            // 12.
            int i = amount.toNativeInt();
            amount.free();
            return data.getHc() >= i;
        } else if (currency == Currency.IAP) {
            // Real-money costs are always affordable here; the billing flow decides the outcome.
            amount.free();
            return true;
        } else if (currency == Currency.RW) {
            if (cost.isTicketOnlyRW()) {
                int i = amount.toNativeInt();
                amount.free();
                return data.adTickets >= i;
            } else {
                amount.free();
                // Any remaining ticket lets a non-ticket cost pass; otherwise the cost's own ad
                // availability decides.
                if (data.adTickets > 0) {
                    return true;
                }
                return cost.isAdAvailable();
            }
        } else {
            // A locked custom currency is never affordable; an unlocked one compares its bank
            // balance, fetched into a second pooled number that is also freed.
            if (data.getMissionsData().getBank().unlockedCurrency(currency)) {
                BigNumber currentBalance = BigNumber.pool(0);
                CustomCurrencyBank.getAmount(currency, currentBalance);
                final int c = currentBalance.compareTo(amount);
                amount.free();
                currentBalance.free();
                return c >= 0;
            } else {
                amount.free();
                return false;
            }
        }
    }

    public void addSC(BigNumber add) {
        // Adds in place, fires CurrencyUpdated with the added amount and uses a regular save
        // rather than forceSave.
        PlayerData data = get();
        getSc().add(add);

        CurrencyUpdated.fire(Currency.SC, add);
        save();
    }

    public void addHC(String source, String sourceType, int amount) {
        PlayerData data = get();
        // No sign check: a negative amount lowers the balance and is reported as a negative gain.
        data.setHc(data.getHc() + amount);

        CurrencyUpdated.fire(Currency.HC, BigNumber.make(amount));
        // The save is forced before the gain and source analytics events are fired.
        forceSave();
        GetHardEvent.fire("hard", "gems", source, inLTE() ? "LTE" : "main", amount, data.getHc());

        HCSourceSinkEvent.fire(source, amount, sourceType);
    }

    public void unlockSlot(String name) {
        // Unlocking counts as one step of level progress, just like each upgrade does in
        // upgradeSlot.
        context.setLevelProgressCurr(context.getLevelProgressCurr() + 1);

        // Level 0 marks the slot as unlocked, since slotUnlocked only tests key presence.
        context.getSlotLevels().put(name, 0);

        SlotState state = new SlotState();
        // Station 0 starts unlocked, so the next station index assigned by upgradeSlot is counted
        // from 1 upward.
        state.getUnlockedStations().add(0);
        context.getSlotStateMap().put(name, state);

        // The second argument is the number of slots with a state entry after this unlock.
        SlotUnlocked.fire(name, context.getSlotStateMap().size);

        World world = API.get(World.class);
        Array<SlotData> slotData = world.getSceneParser().getSlotData();
        // LevelStep fires once for each scene slot whose name matches, so an unlock for a name
        // absent from the scene fires none.
        for (int i = 0; i < slotData.size; i++) {
            SlotData slot = slotData.get(i);
            if (slot.getName().equals(name)) {
                int slotIndexByName = API.get(GameData.class).getLevelData().getSlotIndexByName(name);
                LevelStep.fire(slotIndexByName, name);
            }
        }

        reportProgress();
        save();
    }

    public boolean canUpgradeSlot(String name) {
        // Not unlocked -> can't be upgraded yet
        if (!slotUnlocked(name)) return false;
        // Max level -> can't be upgraded anymore
        if (isSlotMaxed(name)) return false;
        BigNumber cost = BigNumber.pool(0);
        BalanceFormulas formulas = API.get(BalanceFormulas.class);
        formulas.getSlotUpgradeCost(name, cost);
        final boolean canAfford = canAffordSC(cost);
        cost.free();
        return canAfford;
    }

    public boolean canUnlockSlot(String name) {
        // An already unlocked slot returns false before any cost is computed.
        if (slotUnlocked(name)) return false;
        BigNumber cost = BigNumber.pool(0);
        BalanceFormulas formulas = API.get(BalanceFormulas.class);
        formulas.getSlotUnlockCost(name, cost);
        final boolean canAfford = canAffordSC(cost);
        cost.free();
        return canAfford;
    }

    public boolean performSafeSlotUpgrade(String name) {
        // Returns true once the guarded transaction has been requested, independent of the
        // callback actually running; upgradeSlot runs from performTransaction's callback.
        if (canUpgradeSlot(name)) {
            BigNumber unlockCost = BigNumber.pool(0);
            BalanceFormulas formulas = API.get(BalanceFormulas.class);
            formulas.getSlotUpgradeCost(name, unlockCost);

            Cost<ICurrency> cost = Cost.make(Currency.SC, unlockCost);

            SaveData saveData = API.get(SaveData.class);
            saveData.performTransaction(cost, "trading_pass_worker_slot_upgrade", () -> {
                upgradeSlot(name);
            });
            unlockCost.free();

            return true;
        }
        return false;
    }

    public void upgradeSlot(String name) {
        // Upgrades one slot level, counts a progress step, and on star levels may unlock a station
        // and grant rewards before firing SlotUpgraded.
        context.setLevelProgressCurr(context.getLevelProgressCurr() + 1);

        // getAndIncrement returns the old level, e.g. 8 becomes 9 and slotLevel is 9; a missing
        // slot starts from 0.
        int currentLevel = context.getSlotLevels().getAndIncrement(name, 0, 1);
        int slotLevel = currentLevel + 1;

        int slotId = API.get(GameData.class).getLevelData().getSlotIndexByName(name);

        boolean isMachineUnlock = false;

        SlotState slotState = context.getSlotStateMap().get(name);

        BalanceFormulas formulas = API.get(BalanceFormulas.class);

        // Star checks use the new level; a machine is added only when that level is also in
        // machineUnlockLevels, e.g. 9, 49 or 99.
        if (formulas.isStarLevel(slotId, slotLevel)) {
            if (machineUnlockLevels.contains(slotLevel, false)) {
                // time to unlock another machine
                World world = API.get(World.class);
                Array<?> stations = world.getSceneParser().getSlotNameMap().get(name).getStations();

                // Station indexes are assigned in order, so the next index equals the count of
                // working plus unlocked stations, e.g. 1 working and 1 unlocked gives index 2,
                // added only if the scene lists more than 2 stations.
                int totalSize = slotState.getWorkingStations().size + slotState.getUnlockedStations().size;
                // there are still stations left to unlock
                if (stations.size > totalSize) {
                    slotState.getUnlockedStations().add(totalSize);
                    isMachineUnlock = true;
                }
            }
            // Each star reward is granted silently first and then through grantReward with an
            // empty completion callback.
            for (ARewardPayload reward : formulas.getStarUpgradeReward(slotLevel, slotId)) {
                reward.silentGrant();
                reward.grantReward(() -> {
                });
            }
            boolean upgradeUnlock = false;
            // The unlock flag is only set while the navigation state is TRADE.
            if (API.get(Navigation.class).getState() == Navigation.NavigationState.TRADE) {
                upgradeUnlock = true;
            }
            // The star event receives the new level plus one, e.g. an upgrade to 9 fires 10, while
            // SlotUpgraded below gets 9.
            StarUpgraded.fire(name, slotLevel + 1, upgradeUnlock);
        }

        SlotUpgraded.fire(name, slotLevel, isMachineUnlock);
        reportProgress();
        save();
    }

    @Override
    public ObjectMap<String, String> getAdditionalRequestHeaders() {
        // Cleared on each call so headers from an earlier request never linger in the shared map.
        headersTmp.clear();
        headersTmp.put("is_payer", String.valueOf(get().isPayer));
        headersTmp.put("total-ads-count", String.valueOf(get().persistedAnalyticsData.totalAdsWatched));
        // Purchase total is read from the universal account of the SaveData registered in API, not
        // from this instance's fields.
        headersTmp.put("total-purchase-usd", String.valueOf(API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().getPurchaseAmountUSD()));
        return headersTmp;
    }

    public LocationData findNextLocation() {
        // Returns the location after the current one in the game's list, or null after the last;
        // an identity search that misses yields -1, which becomes 0 and returns the first
        // location.
        LocationData currentLocation = TradeLevelManager.getCurrentLocation();

        int idx = GameData.get().getLocationArray().indexOf(currentLocation, true);
        idx++;
        if (idx < GameData.get().getLocationArray().size) {
            return GameData.get().getLocationArray().get(idx);
        }
        return null;
    }

    public LocationData getNextLocation() {
        return getNextLocation(0);
    }

    public LocationData getNextLocation(int subLevels) {
        GameData gameData = GameData.get();
        // The target level counts subLevels ahead of the next level; a switch is only considered
        // when that level plus one exceeds the current location's level count.
        int nextLevel = get().level + 1 + subLevels;

        LocationData currentLocation = TradeLevelManager.getCurrentLocation();
        // Example with 10 levels: level 8 gives nextLevel 9 and 10 is not above 10, so null; level
        // 9 gives 10 and 11 is above 10, so the next location is checked.
        if (nextLevel + 1 > currentLocation.getLevelMetaData().size) {
            //time for switch
            Array<LocationData> allLocations = gameData.getLocationArray();
            int currentLoactionIndex = allLocations.indexOf(currentLocation, true);
            int nextLocationIndex = currentLoactionIndex + 1;
            if (nextLocationIndex > allLocations.size - 1) {
                return null;
            }
            LocationData nextLocationData = allLocations.get(nextLocationIndex);
            // A next location without a level 0 also yields null, so callers cannot tell that case
            // from "no switch needed".
            if (nextLocationData.levelExists(0)) {
                return nextLocationData;
            } else {
                return null;
            }
        }
        return null;
    }

    public int getUnlockedSlotsCount() {
        // Counts every slot with a level entry, including slots still at level 0.
        return context.getSlotLevels().getSize();
    }

    public ObjectSet<String> getDefaultLevelCharacters() {
        // Returns the shared levelCharList filled with only the current level's default
        // characters.
        levelCharList.clear();

        Array<String> charList = GameData.get().getCurrentLevelData().getDefaultCharacters();
        levelCharList.addAll(charList);

        return levelCharList;
    }

    public ObjectSet<String> getLevelCharacters() {
        levelCharList.clear();

        BoosterManager boosterManager = API.get(BoosterManager.class);
        // Booster characters are added after the defaults; the set drops duplicates, and a null
        // booster set adds nothing.
        ObjectSet<String> charList = boosterManager.getStringSet(GameParams.CHARACTERS_LIST.get());
        Array<String> defaultCharacters = GameData.get().getCurrentLevelData().getDefaultCharacters();
        levelCharList.addAll(defaultCharacters);

        if (charList != null) {
            levelCharList.addAll(charList);
        }

        return levelCharList;
    }

    public ObjectSet<String> getExtraLevelCharacters() {
        levelCharList.clear();

        BoosterManager boosterManager = API.get(BoosterManager.class);
        // Only booster-provided extra workers; the set is empty when the booster has none.
        final ObjectSet<String> charList = boosterManager.getStringSet(GameParams.EXTRA_WORKERS.get());
        if (charList != null) {
            levelCharList.addAll(charList);
        }

        return levelCharList;
    }

    public int getSurvivorCount() {
        GameData gameData = GameData.get();
        BoosterManager boosterManager = API.get(BoosterManager.class);
        // The booster value defaults to 1, so the subtraction adds nothing without a booster, e.g.
        // 3 starting survivors and a booster value of 3 give 5.
        return gameData.getCurrentLevelData().getStartingSurvivors() + (boosterManager.getIntValue(GameParams.SURVIVOR_COUNT.get(), 1) - 1);
    }

    /**
     * Scratch set of slot names served by self-service order slots, rebuilt on each
     * getAvailableOrderItems call.
     */
    ObjectSet<String> selfServiceItems = new ObjectSet<>();

    public Array<String> getAvailableOrderItems(OrderSlot order) {
        // Picks the slot names an order may request, returning the shared tmp list.
        tmp.clear();
        selfServiceItems.clear();

        SaveData saveData = API.get(SaveData.class);
        GameData gameData = GameData.get();
        Array<String> levelSlots = gameData.getCurrentLevelData().getSlots();

        World world = API.get(World.class);

        // Gathers every self-service slot name first so the no-filter branch can exclude them from
        // regular orders.
        for (OrderSlot orderSlot : world.getOrderSystem().orderSlots) {
            if (orderSlot.isSelfService()) {
                selfServiceItems.add(orderSlot.getSlotData().getName());
            }
        }

        Array<String> itemFilter = order.getLocationData().getItemFilter();
        // Without an item filter, a self-service order asks only for its own slot, and any other
        // order may ask for any unlocked slot that is not self-service.
        if (itemFilter.size == 0) {
            if (order.isSelfService()) {
                String name = order.getSlotData().getName();
                tmp.add(name);
            } else {
                ObjectIntMap<String> slotLevels = saveData.getSlotLevels().get();
                ObjectIntMap.Keys<String> keys = slotLevels.keys();
                for (String slotName : keys) {
                    if (!selfServiceItems.contains(slotName)) {
                        tmp.add(slotName);
                    }
                }
            }
        } else {
            // With a filter, only filter names that are already unlocked are kept, in filter
            // order.
            for (String filterName : itemFilter) {
                if (!context.getSlotLevels().contains(filterName))
                    continue;
                tmp.add(filterName);
            }
        }

        // Falls back to the level's first slot so the result is never empty, even if nothing is
        // unlocked yet.
        if (tmp.size == 0) {
            tmp.add(levelSlots.first());
        }

        return tmp;
    }

    public void setSC(BigNumber c) {
        // Copies the value into the context's balance object rather than replacing it, then saves.
        getSc().set(c);
        save();
    }

    public void setUsername(String newName) {
        get().setUsername(newName);
        save();
    }

    public boolean slotUnlocked(String name) {
        // Presence of a level entry, even level 0, means unlocked.
        return context.getSlotLevels().contains(name);
    }

    public boolean isSlotMaxed(String slotName) {
        // Maxed at one below the level's max level, e.g. a max of 100 is reached at level 99; a
        // slot with no entry reads as 0.
        return API.get(SaveData.class).getSlotLevels().get(slotName, 0) >= GameData.get().getCurrentLevelData().getMaxLevel() - 1;
    }

    public boolean isStationWorking(String slotId, int station) {
        // The unlock guard assumes every unlocked slot has a state entry, which unlockSlot creates
        // together with its level.
        if (slotUnlocked(slotId)) {
            return context.getSlotStateMap().get(slotId).getWorkingStations().contains(station);
        }
        return false;
    }

    public boolean isStationUnlocked(String slotId, int station) {
        if (slotUnlocked(slotId)) {
            return context.getSlotStateMap().get(slotId).getUnlockedStations().contains(station);
        }
        return false;
    }

    public ObjectMap<String, SlotState> getSlotStateMap() {
        return context.getSlotStateMap();
    }

    public SerializableObjectIntMap<String> getSlotLevels() {
        return context.getSlotLevels();
    }

    /**
     * Keys are collected here first and removed in a second pass so the key iterator is not
     * disturbed by removal.
     */
    private Array<String> tmpSlotLevelCleanup = new Array<>();

    public void cleanSlotLevels() {
        // Removes level entries for slot names GameData no longer maps to an index, signalled by a
        // negative index.
        SerializableObjectIntMap<String> slotLevels = context.getSlotLevels();
        tmpSlotLevelCleanup.clear();
        for (String key : slotLevels.get().keys()) {
            int slotIndexByName = API.get(GameData.class).getSlotIndexByName(key);
            if (slotIndexByName < 0) {
                tmpSlotLevelCleanup.add(key);
            }
        }

        for (String slotToRemove : tmpSlotLevelCleanup) {
            slotLevels.get().remove(slotToRemove, 0);
        }
    }

    public int getLevelProgressCurr() {
        return context.getLevelProgressCurr();
    }

    public ObjectSet<String> getLevelPerks() {
        return context.getLevelPerks();
    }

    public void performSafeTransaction(Cost<ICurrency> cost, String placement) {
        // The overloads below fill in defaults: placement type "main", bulk count 1 and null
        // callbacks, unless given.
        performSafeTransaction(cost, placement, null, "main", null, null, 1);
    }

    public void performSafeTransaction(Cost<ICurrency> cost, String placement, Runnable run) {
        performSafeTransaction(cost, placement, null, "main", run, null, 1);
    }

    public void performSafeTransaction(Cost<ICurrency> cost, String placement, Runnable run, int bulkCount) {
        performSafeTransaction(cost, placement, null, "main", run, null, bulkCount);
    }

    public void performSafeTransaction(Cost<ICurrency> cost, String placement, String source, Runnable run) {
        performSafeTransaction(cost, placement, source, "main", run, null, 1);
    }

    public void performSafeTransaction(Cost<ICurrency> cost, String placement, String source, Runnable run, Runnable fail) {
        performSafeTransaction(cost, placement, source, "main", run, fail, 1);
    }

    public void performSafeTransaction(Cost<ICurrency> cost, String placement, String product) {
        performSafeTransaction(cost, placement, product, "main", null, null, 1);
    }

    public void performSafeTransaction(Cost<ICurrency> cost, String placement, String product, Runnable run, int bulkCount) {
        performSafeTransaction(cost, placement, product, "main", run, null, bulkCount);
    }

    /**
     * Unlike the other overloads, this one delegates to the base performTransaction instead of the
     * canAfford-guarded method below.
     */
    public void performSafeTransaction(Cost<ICurrency> cost, String placement, String product, String placementType) {
        performTransaction(cost, placement, product, placementType, null, null, 1);
    }

    public void performSafeTransaction(Cost<ICurrency> cost, String placement, String product, String placementType, Runnable run, Runnable fail, int bulkCount) {
        // On an unaffordable cost the optional fail callback runs and no lock is taken.
        if (canAfford(cost)) {
            onSafeTransaction(cost, placement, product, placementType, run, bulkCount);
        } else {
            if (fail != null) {
                fail.run();
            }
        }
    }

    private void onSafeTransaction(Cost<ICurrency> cost, String placement, String product, String placementType, Runnable run, int bulkCount) {
        // Locks before spending; the lock is released in success, or inside spendCost on its
        // branches that never call success.
        lock();
        spendCost(cost, placement, product, placementType, new SpendHandler() {
            @Override
            public void success() {
                // A pooled copy is negated so listeners get the change as a delta, e.g. a cost of
                // 50 fires -50; the copy is freed afterwards.
                BigNumber copy = BigNumber.pool();
                copy.set(cost.getCount());
                copy.multiply(-1f);
                CurrencyUpdated.fire(cost.getCurrency(), copy);
                copy.free();
                if (run != null) {
                    // The caller's callback runs before unlock and the forced save, so its changes
                    // are included in that save.
                    run.run();
                }
                unlock();
                forceSave();
            }
        }, bulkCount);
    }

    public void setCanUpdateLastLevelActivityTime(boolean canUpdateLastLevelActivityTime) {
        this.canUpdateLastLevelActivityTime = canUpdateLastLevelActivityTime;
        // Enabling clears any pending pause bookkeeping, resetting the pause stamp to -1 and the
        // bonus seconds to 0.
        if (canUpdateLastLevelActivityTime) {
            pauseTimeForBonusLevelActivity = -1;
            bonusTimeFromPauseSeconds = 0;
        }
    }

    boolean canUpdateLastLevelActivityTime = false;

    @Override
    public void save() {
        // When enabled, every save stamps the context's lastLevelActivity with the current
        // platform time before writing.
        if (canUpdateLastLevelActivityTime) {
            context.lastLevelActivity = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        }
        super.save();
    }

    /**
     * -1 means no pause has been recorded; onResume does nothing in that state.
     */
    private long pauseTimeForBonusLevelActivity = -1;
    private long bonusTimeFromPauseSeconds = 0;

    public long getPauseTimeForBonusLevelActivity() {
        return pauseTimeForBonusLevelActivity;
    }

    public void setPauseTimeForBonusLevelActivity(long pauseTimeForBonusLevelActivity) {
        this.pauseTimeForBonusLevelActivity = pauseTimeForBonusLevelActivity;
    }

    public long getBonusTimeFromPauseSeconds() {
        return bonusTimeFromPauseSeconds;
    }

    public void onPause() {
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        // Stamps the pause time; a later onResume turns the gap into bonus seconds.
        pauseTimeForBonusLevelActivity = platformUtils.Misc().currentTimeMillis();
    }

    public void onResume() {
        if (pauseTimeForBonusLevelActivity == -1) return;
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        long currentTimeMs = platformUtils.Misc().currentTimeMillis();
        long dtms = currentTimeMs - pauseTimeForBonusLevelActivity;
        // Whole seconds only, through integer division, e.g. a 2500 ms pause adds 2; repeated
        // resumes keep adding to the total.
        bonusTimeFromPauseSeconds += dtms / 1000;
    }

    @Override
    public boolean pauseChecksFlowComplete() {
        // Delegates to the game screen held in API.
        return API.get(OutpostGameScreen.class).isPauseCheckFlowComplete();
    }

    public int getProgressPercent() {
        SaveData saveData = API.get(SaveData.class);

        int levelProgressMax = saveData.getLevelProgressMax();
        int progress = saveData.getLevelProgressCurr();

        // Example: 3 of 12 progress steps gives 0.25 times 100, so 25; the cast truncates any
        // fraction.
        return (int) (progress / (float) levelProgressMax * 100f);
    }

    public boolean canAffordSC(BigNumber cost) {
        // Reuses tmpCost with the given count, so the check covers Currency.SC only.
        tmpCost.setCount(cost);
        return canAfford(tmpCost);
    }


    public boolean canAffordHC(int cost) {
        // Same reuse pattern as canAffordSC, with tmpCostHc.
        tmpCostHc.setCount(cost);
        return canAfford(tmpCostHc);
    }

    @Override
    public void fillSupportMetadata(HashMap<String, String> metadata) {
        // Clears the map, then writes payer tier, trade level, location and mission level.
        metadata.clear();
        PlayerData data = get();

        float purchaseAmountUSD = API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().getPurchaseAmountUSD();
        // Tiers use strict thresholds, e.g. exactly 60 is "dolphin" and 60.01 is "whale"; below
        // 0.1 is "freemium".
        String payerTier = purchaseAmountUSD > 160 ? "mega-whale" :
                purchaseAmountUSD > 60 ? "whale" :
                        purchaseAmountUSD > 25 ? "dolphin" :
                                purchaseAmountUSD >= 0.1f ? "fish" : "freemium";
        metadata.put("payerTier", payerTier);
        // trade params
        metadata.put("tradeLevel", "" + data.globalLevel);
        metadata.put("location", GameData.get().getFormattedLevelNumber(data));
        // missions params
        metadata.put("missionLevel", "" + data.getMissionsData().getLevel());
    }

    @Override
    public void fillSupportCIFs(Map<String, Object> CIFs) {
        // Clears the map, then fills the support custom fields from the account, platform and
        // build data.
        CIFs.clear();
        float purchaseAmount = API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().getPurchaseAmountUSD();
        // Rounds to cents, e.g. 19.987 becomes 19.99.
        purchaseAmount = Math.round(purchaseAmount * 100f) / 100f;
        CIFs.put("application", "Idle Outpost");
        CIFs.put("support_id", getUniversalAccount().getCurrentGameAccountId()); // holds the current game account id
        CIFs.put("universal_id", getUniversalAccount().getUniversalAccountId());
        CIFs.put("appsflyer_id", API.get(PlatformUtils.class).AppsFlyer().getAppsFlyerID());
        CIFs.put("purchasesum", purchaseAmount);
        CIFs.put("appversion", BUILD_CONFIG_DATA.getVersion());
        CIFs.put("is_yookassa_enabled", API.get(YooMoney.class).hasSeenRUBProduct());
    }

    @Override
    public ObjectMap<String, String> getGameContextParams(String context, boolean isHidden) {
        // Returns a new map each call; inside ASM and not hidden it adds the event fields and
        // reports "asm", otherwise it keeps the caller's context name.
        ObjectMap<String, String> map = new ObjectMap<>();
        if (ASMRushController.isInside()) {
            ASMRushController asm = ASMRushController.get();
            if (!isHidden) {
                String lteId = asm.getModel().getEventId();
                map.put("bucket_id", asm.getBucketId());
                map.put("asm_lte_stage", "" + asm.getCurrentStage());
                map.put("lte_id", lteId);
                map.put("lte_name", asm.getCurrentAsmFullName());
                map.put("asm_lte_count", "" + get().lteEventCount);
                context = "asm";
            }
        }
        map.put("game_context", context);
        return map;
    }

    @Override
    public ObjectMap<String, String> getGameContextParamsForPayment() {
        ObjectMap<String, String> map = new ObjectMap<>();
        String context;
        // A rush context of PAYMENT type takes precedence over ASM; without either the context is
        // "main".
        if (RushContextWrapper.isRush() && ContextDataType.PAYMENT.equals(RushContextWrapper.getType())) {
            map.put("bucket_id", RushContextWrapper.getBucketId());
            map.put("lte_id", RushContextWrapper.getLteId());
            map.put("lte_name", RushContextWrapper.getLteName());
            context = "rush";
        } else {
            if (ASMRushController.isInside()) {
                ASMRushController asm = ASMRushController.get();
                map.put("bucket_id", asm.getBucketId());
                map.put("asm_lte_stage", "" + asm.getCurrentStage());
                map.put("lte_id", asm.getModel().getEventId());
                map.put("lte_name", asm.getCurrentAsmFullName());
                map.put("asm_lte_count", "" + get().lteEventCount);
                context = "asm";
            } else {
                context = "main";
            }
        }
        map.put("game_context", context);
        return map;
    }

    @Override
    public ObjectMap<String, String> getUserParams(EventModule.AnalyticsEventType eventType) {
        // Extends the base user params; GSTAT events get fight, subscription, gameplay-time,
        // flagship and account fields, every event gets balances and profile fields, and
        // APPS_FLYER events get a few renamed and extra keys.
        ObjectMap<String, String> stringStringObjectMap = super.getUserParams(eventType);

        PlayerData data = get();

        boolean isGstat = eventType.equals(EventModule.AnalyticsEventType.GSTAT);

        if (isGstat) {
            putFightStatsParams(stringStringObjectMap, data);

            // The shared MiscUtils builder is reset and filled with a comma-joined list of active
            // subscription keys, e.g. "a,b"; first suppresses the leading comma.
            MiscUtils.builder.setLength(0);
            ObjectMap.Entries<String, SubscriptionsSaveData.SubscriptionSaveData> entries = data.getSubscriptionsSaveData().getEntries();
            boolean first = true;
            while (entries.hasNext()) {
                ObjectMap.Entry<String, SubscriptionsSaveData.SubscriptionSaveData> next = entries.next();
                if (next.value.isActive()) {
                    if (!first) {
                        MiscUtils.builder.append(",");
                    }
                    MiscUtils.builder.append(next.key);
                    first = false;
                }
            }
            // A separate stats object from the one in putFightStatsParams, so its multipliers are
            // intact when power is calculated; it is freed right after.
            FighterStats stats = FightBalanceFormulas.obtainStatsFromFightData();
            stringStringObjectMap.put("player_power", String.valueOf(FightBalanceFormulas.calculatePower(stats)));
            FightBalanceFormulas.free(stats);
            // Gameplay times are truncated to whole seconds as ints.
            stringStringObjectMap.put("trade_gameplay", String.valueOf((int) data.coreGameplayTime));
            stringStringObjectMap.put("lte_gameplay", String.valueOf((int) data.lteGameplayTime));
            stringStringObjectMap.put("fight_gameplay", String.valueOf((int) data.missionsGameplayTime));
            stringStringObjectMap.put("active_subscriptions", MiscUtils.builder.toString());
            stringStringObjectMap.put("global_dollars_spent_in_asm", String.valueOf(data.getPurchaseAmountUSDInASM()));

            GlobalRushSystem rushSystem = API.get(GlobalRushSystem.class);
            Array<FlagshipRushController> flagshipControllers = rushSystem.getControllersByClass(FlagshipRushController.class);
            // Only the first flagship controller is reported; the name is omitted when its model
            // is null.
            if (flagshipControllers.notEmpty()) {
                FlagshipRushController flagshipRushController = flagshipControllers.first();
                stringStringObjectMap.put("flagship_id", flagshipRushController.getId());
                FlagshipRushModel model = flagshipRushController.getModel();
                if (model != null) {
                    stringStringObjectMap.put("flagship_name", model.getViewId());
                }
            }

            GameAccount account = getCurrentGameAccount();
            if (account.hasUtbCycleIndex()) {
                stringStringObjectMap.put("utb_cycle_index", "" + account.getUtbCycleIndex());
            }
            if (account.hasCalendarDay()) {
                stringStringObjectMap.put("calendar_day", "" + account.getCalendarDay());
            }

            PlatformUtils platformUtils = API.get(PlatformUtils.class);
            // A missing PlatformUtils only logs a warning here, though it is dereferenced further
            // down for device fields.
            if (platformUtils != null) {
                stringStringObjectMap.put("appsflyer_id", platformUtils.AppsFlyer().getAppsFlyerID());
            } else {
                log.warn("PlatformUtils is null, failed to get AppsFlyerId");
            }
        }

        // A null context yields empty sc and progress strings; otherwise progress is a two-decimal
        // ratio, e.g. 3 of 12 gives "0.25".
        String sc = context != null ? context.getSc().getFriendlyString().toString() : "";
        String progress_param = context != null ? String.format(Locale.US, "%.2f", context.getLevelProgressCurr() / (float) levelProgressMax) : "";
        stringStringObjectMap.put("sc", sc);

        // With no progress max the value is forced to "0" instead of a division by zero.
        stringStringObjectMap.put("progress_param", levelProgressMax == 0 ? "0" : progress_param);

        stringStringObjectMap.put("hc", String.valueOf(data.getHc()));

        stringStringObjectMap.put("balance", get().getMissionsData().getBank().toJson());
        stringStringObjectMap.put("location", get().getLocation());

        MissionsSaveData missionsData = get().getMissionsData();

        // Levels are reported one-based, e.g. stored level 0 is sent as "1".
        stringStringObjectMap.put("mission_level", String.valueOf((int) missionsData.getLevel() + 1));
        stringStringObjectMap.put("shovel_handle_level", String.valueOf(missionsData.getShovelLevelForSkin() + 1));
        stringStringObjectMap.put("shovel_blade_level", String.valueOf(missionsData.getShovelLevel() + 1));

        stringStringObjectMap.put("has_active_subscription", String.valueOf(data.getSubscriptionsSaveData().hasActiveSubscription()));

        MissionGlobalPlayerData missionGlobalPlayerData = data.getMissionsData().getMissionGlobalPlayerData();
        stringStringObjectMap.put("equipped_character", missionGlobalPlayerData.getCharacter());
        stringStringObjectMap.put("equipped_avatar", missionGlobalPlayerData.getAvatar());
        stringStringObjectMap.put("equipped_frame", missionGlobalPlayerData.getFrame());
        stringStringObjectMap.put("equipped_title", missionGlobalPlayerData.getTitle() == null ? "" : missionGlobalPlayerData.getTitle());
        MilitaryGearSkinGroupData equippedSkinSet = SkinManager.getEquippedSkinSet();

        stringStringObjectMap.put("equipped_set", equippedSkinSet == null ? "" : equippedSkinSet.getName());

        //appsflyer specific things
        if (eventType == EventModule.AnalyticsEventType.APPS_FLYER) {
            // For this event type mission_level is replaced by missions_level and trade level
            // fields are added, also one-based.
            stringStringObjectMap.remove("mission_level");
            stringStringObjectMap.put("level_number", String.valueOf(data.globalLevel + 1));

            // Any exception while resolving the level name is printed and reported as "error"
            // rather than aborting the params.
            try {
                stringStringObjectMap.put("level_name", TradeLevelManager.getCurrentLevelName());
            } catch (Exception e) {
                e.printStackTrace();
                stringStringObjectMap.put("level_name", "error");
            }
            stringStringObjectMap.put("time", data.gameplayTime + "");
            // Reports 0 when no analytics data exists yet.
            stringStringObjectMap.put("session_id", data.analyticsData != null ? data.analyticsData.nSessions + "" : 0 + "");
            stringStringObjectMap.put("missions_level", String.valueOf((int) get().getMissionsData().getLevel() + 1));
        }
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        stringStringObjectMap.put("device_name", platformUtils.Misc().getDeviceName());
        stringStringObjectMap.put("ram", platformUtils.Misc().getRAM() + "");
        stringStringObjectMap.put("arena_league", missionGlobalPlayerData.getCurrentLeague() + "");

        stringStringObjectMap.put("idle_fight_progress", LiveFightSystem.getCurrentProgressId());

        RealmLeaderboardManager realmLeaderboardManager = API.get(RealmLeaderboardManager.class);
        stringStringObjectMap.put("trade_rank", realmLeaderboardManager.getCurrentTradeRank() + "");
        stringStringObjectMap.put("fight_rank", realmLeaderboardManager.getCurrentPowerRank() + "");

        // Null values are replaced with "error"; writing to an existing key only swaps the value,
        // so the map keeps the same entries during the loop.
        for (ObjectMap.Entry<String, String> entry : stringStringObjectMap) {
            if (entry.value == null) {
                stringStringObjectMap.put(entry.key, "error");
            }
        }

        return stringStringObjectMap;
    }

    private void putFightStatsParams(ObjectMap<String, String> stringStringObjectMap, PlayerData data) {
        // Stats JSON is taken before calculateBasePower zeroes the multipliers, so the order of
        // these two steps must be kept.
        FighterStats stats = FightBalanceFormulas.obtainStatsFromFightData();
        stringStringObjectMap.put("stats", stats.toJson());

        long basePower = calculateBasePower(stats);
        float gearBoost = API.get(BalanceFormulas.class).getPlayerTotalGlobalProfit(data);
        float totalProfitBoost = getTotalProfitBoost();
        stringStringObjectMap.put("stat_boosts", buildStatBoostsJson(data, gearBoost, totalProfitBoost, basePower));

        FightBalanceFormulas.free(stats);
    }

    private float getTotalProfitBoost() {
        // Converts a multiplier to a percentage, e.g. 1.25 gives 25.
        float mul = API.get(BoosterManager.class).getMulValue(GameParams.PROFIT_MUL.get()) - 1f;
        return mul * 100f;
    }

    private String buildStatBoostsJson(PlayerData data, float gearBoost, float totalProfitBoost, long basePower) {
        // Collects each boost source and writes them as one flat JSON object into the reused
        // builder.
        float bookBoost = BooksManager.getOverallOwnedProfitBonus();
        float farmBoost = FarmManager.getOverallOwnedBonus();
        float tacticalBoost = TacticalsManager.getOverallOwnedBonus();
        float petBoost = PetsManager.getOverallOwnedBonus();
        float dronesBoost = DronesManager.getOverallOwnedBonus();

        ObjectFloatMap<MStat> contribution = SpecializationManager.getContribution(data.getMissionsData().getSpecsSaveData());

        statBoostsBuilder.setLength(0);
        statBoostsBuilder.append('{');

        // Only the first pair skips the leading comma; every value, base_power included, is
        // written as a JSON string, e.g. {"gear_boost":"1.5",...}.
        appendJsonPair(statBoostsBuilder, "gear_boost", MiscUtils.simplifyFloat(gearBoost, 3), false);
        appendJsonPair(statBoostsBuilder, "book_boost", MiscUtils.simplifyFloat(bookBoost, 3), true);
        appendJsonPair(statBoostsBuilder, "farm_boost", MiscUtils.simplifyFloat(farmBoost, 3), true);
        appendJsonPair(statBoostsBuilder, "total_profit_boost", MiscUtils.simplifyFloat(totalProfitBoost, 3), true);
        appendJsonPair(statBoostsBuilder, "tactical_boost", MiscUtils.simplifyFloat(tacticalBoost, 3), true);
        appendJsonPair(statBoostsBuilder, "pet_boost", MiscUtils.simplifyFloat(petBoost, 3), true);
        appendJsonPair(statBoostsBuilder, "drone_boost", MiscUtils.simplifyFloat(dronesBoost, 3), true);
        // A missing specialization contribution reads as 0.
        appendJsonPair(statBoostsBuilder, "specialization_hp_boost", MiscUtils.simplifyFloat(contribution.get(MStat.HP_MUL, 0f), 3), true);
        appendJsonPair(statBoostsBuilder, "specialization_atk_boost", MiscUtils.simplifyFloat(contribution.get(MStat.ATK_MUL, 0f), 3), true);
        appendJsonPair(statBoostsBuilder, "specialization_def_boost", MiscUtils.simplifyFloat(contribution.get(MStat.DEF_MUL, 0f), 3), true);
        appendJsonPair(statBoostsBuilder, "base_power", String.valueOf(basePower), true);

        statBoostsBuilder.append('}');
        return statBoostsBuilder.toString();
    }

    private void appendJsonPair(CharArray builder, String key, String value, boolean prependComma) {
        // Writes "key":"value" into the builder, prefixed with a comma when requested.
        if (prependComma) {
            builder.append(',');
        }
        appendJsonString(builder, key);
        builder.append(':');
        appendJsonString(builder, value);
    }

    private void appendJsonString(CharArray builder, String value) {
        // Escapes quotes, backslashes, newlines, carriage returns and tabs; other characters pass
        // through, and a null value becomes an empty string.
        builder.append('"');
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                final char c = value.charAt(i);
                switch (c) {
                    case '"':
                    case '\\':
                        builder.append('\\').append(c);
                        break;
                    case '\n':
                        builder.append("\\n");
                        break;
                    case '\r':
                        builder.append("\\r");
                        break;
                    case '\t':
                        builder.append("\\t");
                        break;
                    default:
                        builder.append(c);
                        break;
                }
            }
        }
        builder.append('"');
    }

    private long calculateBasePower(FighterStats stats) {
        // Mutates the given stats, zeroing the three multipliers, so power is calculated without
        // them.
        stats.setValue(MStat.HP_MUL, 0f);
        stats.setValue(MStat.ATK_MUL, 0f);
        stats.setValue(MStat.DEF_MUL, 0f);
        return FightBalanceFormulas.calculatePower(stats);
    }

    public ConsumableSaveData findConsumableItem(String name) {
        // Linear search returning the first entry with the name, or null.
        for (ConsumableSaveData consumableItem : get().getConsumableItems()) {
            if (consumableItem.itemName.equals(name)) {
                return consumableItem;
            }
        }
        return null;
    }

    public void removeConsumable(String itemName) {
        ConsumableSaveData consumableSaveData = findConsumableItem(itemName);
        if (consumableSaveData != null) {
            // Decrements one unit, removing the entry when it reaches zero, and saves only when a
            // unit was actually taken.
            int count = consumableSaveData.getCount();
            if (count > 0) {
                count--;
                if (count > 0) {
                    consumableSaveData.setCount(count);
                } else {
                    get().getConsumableItems().removeValue(consumableSaveData, true);
                }
                save();
            }

            //fire update that items have changed
            API.get(EventModule.class).quickFire(ItemListUpdated.class);
        }
    }

    public int getConsumableCount(String itemName) {
        ConsumableSaveData consumableSaveData = findConsumableItem(itemName);
        // A missing item counts as 0.
        return consumableSaveData == null ? 0 : consumableSaveData.count;
    }

    public boolean hasConsumable(String itemName) {
        return getConsumableCount(itemName) > 0;
    }

    public void addItem(String itemName, int amount, String origin, String originType) {
        addItem(itemName, amount, origin, originType, null);
    }

    @Deprecated
    public void addItem(String itemName, int amount, String origin, String originType, RushLteEventParams eventParams) {
        PeacefulGearItemData itemData = API.get(GameData.class).getItemMap().get(itemName);
        if (itemData.isConsumable()) {
            if (itemData.isAutoConsume()) {
                // Origin is written onto the item's shared consume payload before copying its
                // rewards.
                itemData.getConsumePayload().setOrigin(origin);
                itemData.getConsumePayload().setOriginType(originType);

                RewardPayload payload = itemData.getConsumePayload();
                RewardPayload similarPayload = payload.makeSimilar();

                for (ARewardPayload aReward : payload.getRewards()) {
                    if (aReward instanceof CurrencyPayload) {
                        CurrencyPayload cur = CurrencyPayload.makeCopy((CurrencyPayload) aReward);
                        // A small currency reward absorbs the whole amount, e.g. count 1 and
                        // amount 5 becomes one reward of 5; amount then drops to 1 so the payload
                        // below is granted once.
                        if (cur.getCount() <= 2 && amount > 1) {
                            cur.setCurrencyAmount(amount * cur.getCount());
                            similarPayload.getRewards().add(cur);
                            // Once amount is 1, later rewards in the same payload are added as
                            // they are, not scaled.
                            amount = 1;
                        } else {
                            similarPayload.getRewards().add(aReward);
                        }
                    } else if (aReward instanceof UpgradeCurrencyPayload) {
                        UpgradeCurrencyPayload cur = UpgradeCurrencyPayload.makeCopy((UpgradeCurrencyPayload) aReward);
                        // Only an upgrade reward of exactly 1 is scaled to the amount, following
                        // the same absorb-and-reset rule.
                        if (cur.getCount() == 1 && amount > 1) {
                            cur.setCount(amount);
                            similarPayload.getRewards().add(cur);
                            amount = 1;
                        } else {
                            similarPayload.getRewards().add(aReward);
                        }
                    } else {
                        similarPayload.getRewards().add(aReward);
                    }
                }
                // Grants the rebuilt payload amount times, which is once whenever a reward
                // absorbed the amount.
                for (int i = 0; i < amount; i++) {
                    API.get(TransactionManager.class).grantReward(similarPayload, null);
                }
            } else {
                ConsumableSaveData consumableSaveData = findConsumableItem(itemName);
                // A new entry starts at the given amount; an existing one adds to its count.
                if (consumableSaveData == null) {
                    Array<ConsumableSaveData> items = get().getConsumableItems();
                    ConsumableSaveData consumableItem = new ConsumableSaveData();
                    consumableItem.setItemName(itemName);
                    consumableItem.setCount(amount);
                    items.add(consumableItem);
                } else {
                    consumableSaveData.setCount(consumableSaveData.getCount() + amount);
                }
            }
        } else {
            PeacefulGearItemData gear = GameData.get().getItemMap().get(itemName);
            API.get(TradeGearManager.class).addNewPeacefulGear(gear, amount);
            // Rush event params are forwarded only when given; both calls report the amount gained
            // with 0 as the third value.
            if (eventParams != null) {
                GearEvent.fire(itemData, amount, 0, origin, GearEvent.Action.GET, eventParams);
            } else {
                GearEvent.fire(itemData, amount, 0, origin, GearEvent.Action.GET);
            }
        }

        // Saves after every branch, including the auto-consume grants.
        save();
    }

    public GameAccount getCurrentGameAccount() {
        // Looks the account up by the universal account's current game account id.
        String id = getUniversalAccount().getCurrentGameAccountId();
        return getUniversalAccount().findCurrentGameAccount(id);
    }

    @Override
    protected void gameTick(GameTickEvent event) {
        float deltaTime = event.delta;
        // Lazy lookup covers ticks that arrive before loadCallback.
        if (gameplayTimeStateManager == null) {
            gameplayTimeStateManager = API.get(GameplayTimeStateManager.class);
        }
        GameplayTimeStateManager.GameplayTimeMode activeMode = gameplayTimeStateManager.getActiveMode();
        // Adds the tick delta to the counter of the active mode only; a mode with no case here
        // adds nothing.
        switch (activeMode) {
            case MISSIONS:
                get().missionsGameplayTime += deltaTime;
                break;
            case LTE:
                get().lteGameplayTime += deltaTime;
                break;
            case PROFIT:
                get().profitGameplay += deltaTime;
                break;
            case MISSION_MODES:
                get().missionModesGameplayTime += deltaTime;
                break;
            case CORE:
                get().coreGameplayTime += deltaTime;
        }
    }

    @Override
    protected void onDeserialized() {

    }

    private void reportProgress() {
    }

    public boolean hasSpinToClaim() {
        return get().isHasSpinToClaim();
    }

    public void setSpinToClaim(boolean hasSpinToClaim) {
        get().setHasSpinToClaim(hasSpinToClaim);
    }
}
