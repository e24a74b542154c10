/*
 * Tracks the game's funds, each a levelled reward track with reward columns that are either free
 * or bought. FundType binds each fund to suppliers for its save data, game data and controller,
 * plus its notification provider and its reveal and unlock checks. The static helpers here read
 * and change a fund only through those suppliers. Points go in through addPoints or
 * setTotalPoints, which recompute the level and cache it for getCurrentLevel; claimability,
 * reachedMax and required progress all read that cached level. Purchases reach activateColumn
 * through the IAP processors that init registers, and trade navigation shows or hides the funds
 * button.
 */
package com.dralevia.zombieoutpost.logic.funds;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.utils.Checker;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.funds.AFundGameData;
import com.dralevia.zombieoutpost.data.game.funds.FundsGameData;
import com.dralevia.zombieoutpost.data.game.funds.FundsGameData.RewardColumn;
import com.dralevia.zombieoutpost.data.save.funds.AFundSaveData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.Navigation.NavigationState;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.AFundNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.ShovelHandleFundNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.TravelFundNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.VeteranFundNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.ZombieHuntFundNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.harborpass.HarborPassNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.harborpass.ShovelFundNotificationProvider;
import com.dralevia.zombieoutpost.logic.tutorial.features.FundsFeature;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.pages.FundsPage;
import com.dralevia.zombieoutpost.ui.screens.RewardsDropScreen;
import com.dralevia.zombieoutpost.ui.widgets.funds.contents.AFundContent;

import java.util.Locale;

/**
 * Registers itself for events on construction so onNavComplete receives NavigationCompletedEvent.
 * The controller fields stay null until init creates them for enabled funds, and
 * FundType.getController reads them directly.
 */
public class FundsManager implements EventListener {
    private HarborPassController harborPassController;
    private TravelFundController travelFundController;
    private VeteranFundController veteranFundController;
    private ZombieHuntFundController zombieHuntFundController;
    private ShovelHandleFundController shovelHandleFundController;
    private ShovelFundController shovelFundController;

    //Cache for levels so we don't recalculate them every time
    private final ObjectIntMap<FundType> levelCache = new ObjectIntMap<>();

    public FundsManager() {
        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * If funds game data is absent, isFundEnabled is false for every type and init sets up
     * nothing.
     */
    public void init() {
        // instantiate controllers only for enabled funds
        for (FundType fundType : FundType.values) {
            // Every enabled controller is constructed before any initUI or initData runs, so a
            // controller already exists whenever a setup step asks FundType for one.
            if (isFundEnabled(fundType)) {
                ensureControllerInitialized(fundType);
            }
        }

        // continue setting up
        for (FundType fundType : FundType.values) {
            if (isFundEnabled(fundType)) {
                fundType.getController().initUI();
                fundType.getController().initData();

                NotificationsManager.updateNotificationState(fundType.getNotificationProviderClass());

                // Purchases for this fund's columns can only be processed once this registration
                // has happened.
                registerInAppProcessor(fundType);
            }
        }
    }

    /**
     * The null checks make repeated calls harmless: an existing controller, with its button and
     * content, is never replaced. Disabled types keep a null controller.
     */
    private void ensureControllerInitialized(FundType fundType) {
        switch (fundType) {
            case HARBOR_PASS:
                if (harborPassController == null) {
                    harborPassController = new HarborPassController();
                }
                break;
            case TRAVEL_FUND:
                if (travelFundController == null) {
                    travelFundController = new TravelFundController();
                }
                break;
            case VETERAN_FUND:
                if (veteranFundController == null) {
                    veteranFundController = new VeteranFundController();
                }
                break;
            case ZOMBIE_HUNT_FUND:
                if (zombieHuntFundController == null) {
                    zombieHuntFundController = new ZombieHuntFundController();
                }
                break;
            case SHOVEL_HANDLE_FUND:
                if (shovelHandleFundController == null) {
                    shovelHandleFundController = new ShovelHandleFundController();
                }
                break;
            case SHOVEL_FUND:
                if (shovelFundController == null) {
                    shovelFundController = new ShovelFundController();
                }
                break;
        }
    }

    /**
     * A null type or missing funds game data gives false. ZOMBIE_HUNT_FUND is always false
     * whatever its data says. The switch expression must cover every constant, so adding a
     * FundType constant will not compile until it gets a case here.
     */
    public static boolean isFundEnabled(FundType fundType) {
        if (fundType == null) {
            return false;
        }

        FundsGameData gameData = GameData.get().getFundsGameData();
        if (gameData == null) {
            return false;
        }

        return switch (fundType) {
            case HARBOR_PASS -> gameData.isHarborPassLoaded();
            case TRAVEL_FUND -> gameData.isTravelFundLoaded();
            case VETERAN_FUND -> gameData.isVeteranFundLoaded();
            case ZOMBIE_HUNT_FUND -> false;
            case SHOVEL_HANDLE_FUND -> gameData.isShovelHandleFundLoaded();
            case SHOVEL_FUND -> gameData.isShovelFundLoaded();
        };
    }

    /**
     * Each getter clears and refills its own shared array and returns it, so the result is
     * overwritten by the next call to the same getter. Copy it if it has to outlive that call.
     */
    private static final Array<FundType> ENABLED_FUNDS_TMP = new Array<>();
    private static final Array<FundType> REVEALED_FUNDS_TMP = new Array<>();
    private static final Array<FundType> UNLOCKED_FUNDS_TMP = new Array<>();

    public static Array<FundType> getEnabledFundTypes() {
        ENABLED_FUNDS_TMP.clear();

        for (FundType fundType : FundType.values) {
            if (isFundEnabled(fundType)) {
                ENABLED_FUNDS_TMP.add(fundType);
            }
        }

        return ENABLED_FUNDS_TMP;
    }

    /**
     * A static flag, so it lasts for the process; nothing in this class clears it. It bypasses the
     * reveal and unlock checks but not isFundEnabled.
     */
    private static boolean forceUnlockAllFundsForSessionFlag = false;

    public static void forceUnlockAllFundsForSession() {
        forceUnlockAllFundsForSessionFlag = true;
    }

    public static boolean isForceUnlockAllFundsForSession() {
        return forceUnlockAllFundsForSessionFlag;
    }

    /**
     * The checks run in order: enabled, then the session override, then the fund's own reveal
     * checker.
     */
    public static boolean isFundRevealed(FundType fundType) {
        if (!isFundEnabled(fundType)) {
            return false;
        }

        if (isForceUnlockAllFundsForSession()) {
            return true;
        }

        return fundType.isRevealed();
    }

    /**
     * A fund is unlocked only if it is also revealed, so the session override cannot unlock a
     * disabled fund.
     */
    public static boolean isFundUnlocked(FundType fundType) {
        if (!isFundRevealed(fundType)) {
            return false;
        }

        if (isForceUnlockAllFundsForSession()) {
            return true;
        }

        return fundType.isUnlocked();
    }

    public static Array<FundType> getRevealedFundTypes() {
        REVEALED_FUNDS_TMP.clear();

        for (FundType fundType : FundType.values) {
            if (isFundRevealed(fundType)) {
                REVEALED_FUNDS_TMP.add(fundType);
            }
        }

        return REVEALED_FUNDS_TMP;
    }

    public static Array<FundType> getUnlockedFundTypes() {
        UNLOCKED_FUNDS_TMP.clear();

        for (FundType fundType : FundType.values) {
            if (isFundUnlocked(fundType)) {
                UNLOCKED_FUNDS_TMP.add(fundType);
            }
        }

        return UNLOCKED_FUNDS_TMP;
    }

    /**
     * These getFirst methods walk FundType.values in declaration order (HARBOR_PASS first,
     * ZOMBIE_HUNT_FUND last) and return null when no fund qualifies.
     */
    public static FundType getFirstEnabledFundType() {
        for (FundType fundType : FundType.values) {
            if (isFundEnabled(fundType)) {
                return fundType;
            }
        }

        return null;
    }

    public static FundType getFirstRevealedFundType() {
        for (FundType fundType : FundType.values) {
            if (isFundRevealed(fundType)) {
                return fundType;
            }
        }

        return null;
    }

    public static FundType getFirstUnlockedFundType() {
        for (FundType fundType : FundType.values) {
            if (isFundUnlocked(fundType)) {
                return fundType;
            }
        }

        return null;
    }

    @EventHandler
    public void onNavComplete(NavigationCompletedEvent event) {
        NavigationState state = event.getState();
        // Only arriving at the TRADE state triggers any work; other states are ignored.
        switch (state) {
            case TRADE:
                reEvaluateTradeLayoutButtons();
                break;
        }
    }

    /**
     * Does nothing unless FundsFeature is ACTIVE and the trade layout has a funds button.
     */
    private void reEvaluateTradeLayoutButtons() {
        if (API.get(TutorialFeatureManager.class).getFeature(FundsFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            return;
        }

        MainUIIconButton fundsButton = GameUI.get().getTradeUILayout().getFundsButton();
        if (fundsButton == null) {
            return;
        }

        // Only HARBOR_PASS and TRAVEL_FUND decide visibility: the button is removed when neither
        // is revealed and added otherwise.
        if (!isFundRevealed(FundType.HARBOR_PASS) && !isFundRevealed(FundType.TRAVEL_FUND)) {
            fundsButton.getList().removeButton(fundsButton, false);
        } else {
            fundsButton.getList().addButton(fundsButton);
        }
    }

    private void registerInAppProcessor(final FundType fundType) {
        ATransactionManager transactionManager = API.get(ATransactionManager.class);

        // Registers one processor per priced column in the fund's cost map, keyed by the cost's
        // SKU.
        for (ObjectMap.Entry<FundsGameData.RewardColumn, Cost<ICurrency>> entry : fundType.getGameData().getCostMap()) {
            final Cost cost = entry.value;
            final FundsGameData.RewardColumn rewardColumn = entry.key;

            String sku = cost.getSku();
            String customPayloadSKU = cost.getCustomPayloadSKU();
            // When a custom payload SKU is present, it is passed alongside the SKU through the
            // three-argument overload.
            if (customPayloadSKU == null) {
                transactionManager.registerDynamicIAPProcessor(sku, new ATransactionManager.DynamicIAPProcessor() {
                    @Override
                    public void processPurchase(int count) {
                        // The purchase count is not used; each processed purchase activates the
                        // column once, with UI updates.
                        activateColumn(fundType, rewardColumn);
                    }
                });
            } else {
                transactionManager.registerDynamicIAPProcessor(sku, customPayloadSKU, new ATransactionManager.DynamicIAPProcessor() {
                    @Override
                    public void processPurchase(int count) {
                        activateColumn(fundType, rewardColumn);
                    }
                });
            }
        }
    }

    /**
     * Replays a level-completed analytics event for every level from 0 up to the computed level,
     * inclusive. For example, with a computed level of 2, events fire for 0, 1 and 2; with -1,
     * none fire. Afterwards the trade button is re-evaluated if the player is already on TRADE.
     */
    public void handleFeatureActivated() {
        for (FundType fundType : getEnabledFundTypes()) {
            int maxClaimed = calculateLevel(fundType);

            for (int i = 0; i <= maxClaimed; i++) {
                fundType.getController().fireLevelCompletedAnalyticsEvent(i);
            }
        }

        if (Navigation.currentState() == NavigationState.TRADE) {
            reEvaluateTradeLayoutButtons();
        }
    }


    /**
     * Creates and stores an empty list the first time a column is asked for, keyed by the column's
     * name. The array returned is the one held in the map, so adding to it, as claimAll does,
     * changes the map's contents.
     */
    public static Array<Integer> getClaimedRewards(FundType fundType, RewardColumn rewardColumn) {
        ObjectMap<String, Array<Integer>> claimedRewardsMap = fundType.getSaveData().getClaimedRewardsMap();

        if (!claimedRewardsMap.containsKey(rewardColumn.name())) {
            claimedRewardsMap.put(rewardColumn.name(), new Array<>());
        }

        return claimedRewardsMap.get(rewardColumn.name());
    }

    public static boolean isRewardClaimed(FundType fundType, RewardColumn rewardColumn, int rewardLevel) {
        // Passing false makes libGDX Array.contains compare with equals, which the boxed Integer
        // levels need.
        return getClaimedRewards(fundType, rewardColumn).contains(rewardLevel, false);
    }

    /**
     * A level can be claimed only when the cached level has reached it, it is not already recorded
     * as claimed, and its column is free or purchased. With a cached level of 3, level 4 is
     * refused at the first check.
     */
    public static boolean isRewardClaimable(FundType fundType, RewardColumn rewardColumn, int rewardLevel) {
        if (getCurrentLevel(fundType) < rewardLevel) {
            return false;
        }

        if (isRewardClaimed(fundType, rewardColumn, rewardLevel)) {
            return false;
        }

        if (!isColumnPurchased(fundType, rewardColumn)) {
            return false;
        }

        return true;
    }

    public static Array<RewardPayload> getRewards(FundType fundType, RewardColumn rewardColumn) {
        return fundType.getGameData().getRewardsTypeMap().get(rewardColumn);
    }

    public static RewardPayload getReward(FundType fundType, RewardColumn rewardColumn, int index) {
        return getRewards(fundType, rewardColumn).get(index);
    }

    /**
     * Walks every column and every reward index, granting each claimable reward, collecting what
     * was granted and recording the claimed index. It saves once, shows all collected payloads
     * together on RewardsDropScreen, then refreshes notifications and the fund's content.
     */
    public static void claimAll(FundType fundType) {
        Array<ARewardPayload> claimedPayloads = new Array<>();

        for (RewardColumn rewardColumn : FundsGameData.RewardColumn.values) {
            Array<RewardPayload> rewardsArray = getRewards(fundType, rewardColumn);
            Array<Integer> claimedLevels = getClaimedRewards(fundType, rewardColumn);

            for (int i = 0; i < rewardsArray.size; i++) {
                if (isRewardClaimable(fundType, rewardColumn, i)) {
                    // For HARBOR_PASS and PREMIUM this gives "harbor_pass_premium".
                    String origin = MiscUtils.append(fundType.name().toLowerCase(Locale.ENGLISH), "_",
                                                     rewardColumn.name().toLowerCase(Locale.ENGLISH)).toString();
                    // PREMIUM and ELITE rewards are tagged "iap"; every other column, including
                    // FREE, is tagged "reward".
                    String originType = rewardColumn.equals(RewardColumn.PREMIUM) || rewardColumn.equals(RewardColumn.ELITE) ? "iap"
                                                                                                                            : "reward";

                    RewardPayload rewardPayload = rewardsArray.get(i);
                    rewardPayload.setOriginType(originType);
                    rewardPayload.setOrigin(origin);

                    for (ARewardPayload actualPayload : rewardPayload.getRewards()) {
                        // Each inner payload is granted silently and reported separately with a
                        // RewardClaimEvent, so one level can produce several events.
                        actualPayload.silentGrant();

                        RewardClaimEvent.fire(origin, actualPayload.getPayloadName(), null);

                        claimedPayloads.add(actualPayload);
                    }

                    // Recording the index right after granting means that later isRewardClaimable
                    // calls in this same loop already see the level as claimed.
                    claimedLevels.add(i);
                }
            }
        }

        API.get(SaveData.class).save();

        // show quick reward popup
        RewardsDropScreen rewardsDropScreen = CustomScreenManager.get(RewardsDropScreen.class);
        // The list may be empty when nothing was claimable; the screen is still set up and shown.
        rewardsDropScreen.setData(claimedPayloads);
        CustomScreenManager.show(RewardsDropScreen.class);

        NotificationsManager.updateNotificationState(fundType.getNotificationProviderClass());

        fundType.getController().getContent().updateData();
    }

    public static boolean isColumnPurchased(FundType fundType, RewardColumn rewardColumn) {
        // The FREE column counts as purchased without consulting save data.
        if (rewardColumn == RewardColumn.FREE) {
            return true;
        }

        return fundType.getSaveData().isColumnPurchased(rewardColumn);
    }

    public static void activateColumn(FundType fundType, RewardColumn rewardColumn) {
        activateColumn(fundType, rewardColumn, true);
    }

    /**
     * Marks the column bought in save data, optionally refreshes that column's rewards and banner,
     * then updates notifications, saves, and fires the purchase analytics event last. With
     * fireUIEvents set to true, the fund's controller and its content must already exist.
     */
    public static void activateColumn(FundType fundType, RewardColumn rewardColumn, boolean fireUIEvents) {
        fundType.getSaveData().addPurchasedColumn(rewardColumn);

        if (fireUIEvents) {
            AFundContent content = fundType.getController().getContent();
            content.updateFundColumnRewardsStatus(rewardColumn);
            content.updateBannerStatus(rewardColumn);
        }

        NotificationsManager.updateNotificationState(fundType.getNotificationProviderClass());

        API.get(SaveData.class).save();

        fundType.getController().firePurchasedAnalyticsEvent(rewardColumn);
    }

    public static int getCurrentLevel(FundType fundType) {
        // Reads only the cache and does not recompute, so it can lag behind saved points until
        // setTotalPoints runs.
        return API.get(FundsManager.class).levelCache.get(fundType, -1);
    }

    public static int getMaxLevel(FundType fundType) {
        return fundType.getGameData().getMaxLevel();
    }

    /**
     * Compares the cached level with the game-data maximum. calculateLevel returns exactly that
     * maximum once every threshold is passed, so equality holds from then on.
     */
    public static boolean reachedMax(FundType fundType) {
        return getCurrentLevel(fundType) == getMaxLevel(fundType);
    }

    /**
     * Returns the index before the first threshold that is greater than the total points. With
     * thresholds [0, 100, 250] and 120 points, index 2 (250) is the first one above, so the level
     * is 1. If the first threshold is already above the points, the result is -1. If no threshold
     * is above, the result is getMaxLevel.
     */
    public static int calculateLevel(FundType fundType) {
        Array<Float> requirementsPerLevel = fundType.getGameData().getRequirementsPerLevel();
        float totalProgress = fundType.getSaveData().getTotalPoints();

        for (int i = 0; i < requirementsPerLevel.size; i++) {
            if (requirementsPerLevel.get(i) > totalProgress) {
                return i - 1;
            }
        }

        return getMaxLevel(fundType);
    }

    /**
     * Progress made past the current level's threshold. With thresholds [0, 100, 250], a cached
     * level of 1 and 120 points, this gives 120 - 100 = 20.
     */
    public static float getProgressFromCurrentLevelRequiredProgress(FundType fundType) {
        return fundType.getSaveData().getTotalPoints() - getRequiredProgress(fundType);
    }

    public static void addPoints(FundType fundType, float pointsToAdd, boolean fireUIEvent, boolean fireAnalyticsEvent) {
        // There is no clamping, so a negative amount lowers the total.
        setTotalPoints(fundType, fundType.getSaveData().getTotalPoints() + pointsToAdd, fireUIEvent, fireAnalyticsEvent);
    }

    /**
     * Stores the new total, recomputes the level, and compares it with the cached level to decide
     * whether to fire analytics.
     */
    public static void setTotalPoints(FundType fundType, float totalPoints, boolean fireUIEvent, boolean fireAnalyticsEvent) {
        FundsManager fundsManager = API.get(FundsManager.class);
        fundType.getSaveData().setTotalPoints(totalPoints);

        int newLevel = calculateLevel(fundType);
        int currentLevel = fundsManager.levelCache.get(fundType, -1);

        // Only the new level is reported, even if several levels are skipped. Going from a cached
        // 0 to 260 points with thresholds [0, 100, 250] fires one event, for level 2. The first
        // call for a fund compares against -1, so reaching level 0 then fires an event.
        if (fireAnalyticsEvent && currentLevel != newLevel) {
            if (API.get(TutorialFeatureManager.class).getFeature(FundsFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE) {
                fundType.getController().fireLevelCompletedAnalyticsEvent(newLevel);
            }
        }

        // keep a reference so that if we reach the next level, we can fire an event to analytics
        fundsManager.levelCache.put(fundType, newLevel);

        if (fireUIEvent) {
            // When fireUIEvent is true, the fund's controller and content must already exist.
            AFundContent content = fundType.getController().getContent();
            content.updateData();
        }

        // Notifications are refreshed on every call, whether or not the level changed.
        NotificationsManager.updateNotificationState(fundType.getNotificationProviderClass());
    }

    public static float getRequiredProgress(FundType fundType) {
        return getRequiredProgress(fundType, FundsManager.getCurrentLevel(fundType));
    }

    /**
     * Returns 0 for a disabled fund, for level -1, or when there are no thresholds. Higher levels
     * are clamped to the maximum level before indexing, so with thresholds [0, 100, 250] and a
     * maximum of 2, level 5 returns 250. Otherwise the level is used directly as an index into the
     * thresholds.
     */
    public static float getRequiredProgress(FundType fundType, int level) {
        if (!FundsManager.isFundEnabled(fundType)) {
            return 0.0f;
        }

        if (level == -1) {
            return 0f;
        }

        Array<Float> requirementsPerLevel = fundType.getGameData().getRequirementsPerLevel();
        if (requirementsPerLevel.size == 0) {
            return 0;
        }

        level = Math.min(level, getMaxLevel(fundType));

        return requirementsPerLevel.get(level);
    }


    /**
     * Declaration order sets the order of values, and with it which fund every getFirst method and
     * every listing returns first.
     */
    public enum FundType {
        HARBOR_PASS(
                () -> API.get(SaveData.class).get().getFundsSaveData().getHarborPassSaveData(),
                () -> GameData.get().getFundsGameData().getHarborPassGameData(),
                () -> API.get(FundsManager.class).harborPassController,
                HarborPassNotificationProvider.class,
                HarborPassController::isFundRevealed,
                HarborPassController::isFundUnlocked,
                FundsPage.FundVisuals.HARBOR_PASS
        ),
        VETERAN_FUND(
                () -> API.get(SaveData.class).get().getFundsSaveData().getVeteranFundSaveData(),
                () -> GameData.get().getFundsGameData().getVeteranFundGameData(),
                () -> API.get(FundsManager.class).veteranFundController,
                VeteranFundNotificationProvider.class,
                VeteranFundController::isFundRevealed,
                VeteranFundController::isFundUnlocked,
                FundsPage.FundVisuals.VETERAN_FUND
        ),
        SHOVEL_FUND(
                () -> API.get(SaveData.class).get().getFundsSaveData().getShovelFundSaveData(),
                () -> GameData.get().getFundsGameData().getShovelFundGameData(),
                () -> API.get(FundsManager.class).shovelFundController,
                ShovelFundNotificationProvider.class,
                ShovelFundController::isFundRevealed,
                ShovelFundController::isFundUnlocked,
                FundsPage.FundVisuals.SHOVEL_FUND
        ),
        SHOVEL_HANDLE_FUND(
                () -> API.get(SaveData.class).get().getFundsSaveData().getShovelHandleFundSaveData(),
                () -> GameData.get().getFundsGameData().getShovelHandleFundGameData(),
                () -> API.get(FundsManager.class).shovelHandleFundController,
                ShovelHandleFundNotificationProvider.class,
                ShovelHandleFundController::isFundRevealed,
                ShovelHandleFundController::isFundUnlocked,
                FundsPage.FundVisuals.SHOVEL_HANDLE_FUND
        ),
        TRAVEL_FUND(
                () -> API.get(SaveData.class).get().getFundsSaveData().getTravelFundSaveData(),
                () -> GameData.get().getFundsGameData().getTravelFundGameData(),
                () -> API.get(FundsManager.class).travelFundController,
                TravelFundNotificationProvider.class,
                TravelFundController::isFundRevealed,
                TravelFundController::isFundUnlocked,
                FundsPage.FundVisuals.TRAVEL_FUND
        ),
        ZOMBIE_HUNT_FUND(
                () -> API.get(SaveData.class).get().getFundsSaveData().getZombieHuntFundSaveData(),
                () -> GameData.get().getFundsGameData().getZombieHuntFundGameData(),
                () -> API.get(FundsManager.class).zombieHuntFundController,
                ZombieHuntFundNotificationProvider.class,
                ZombieHuntFundController::isFundRevealed,
                ZombieHuntFundController::isFundUnlocked,
                FundsPage.FundVisuals.ZOMBIE_HUNT_FUND
        );

        //Caching the values array to avoid unnecessary allocations
        public static final FundType[] values = values();


        private final Supplier<? extends AFundSaveData> saveDataSupplier;
        private final Supplier<? extends AFundGameData> gameDataSupplier;
        /**
         * The supplier reads the FundsManager field on each call, so getController returns null
         * until ensureControllerInitialized has created that fund's controller.
         */
        private final Supplier<? extends AFundController> controllerSupplier;
        private final Class<? extends AFundNotificationProvider> notificationProviderClass;
        /**
         * Reveal and unlock rules are delegated to static methods on each controller class, and
         * they are evaluated each time isRevealed or isUnlocked is called.
         */
        private final Checker isRevealedChecker;
        private final Checker isUnlockedChecker;
        private final FundsPage.FundVisuals visuals;

        public FundsPage.FundVisuals getVisuals() {
            return visuals;
        }

        public Class<? extends AFundNotificationProvider> getNotificationProviderClass() {
            return notificationProviderClass;
        }

        FundType(Supplier<? extends AFundSaveData> saveDataSupplier,
                 Supplier<? extends AFundGameData> gameDataSupplier,
                 Supplier<? extends AFundController> controllerSupplier,
                 Class<? extends AFundNotificationProvider> notificationProviderClass,
                 Checker isRevealedChecker,
                 Checker isUnlockedChecker,
                 FundsPage.FundVisuals visuals) {
            this.saveDataSupplier = saveDataSupplier;
            this.gameDataSupplier = gameDataSupplier;
            this.controllerSupplier = controllerSupplier;
            this.notificationProviderClass = notificationProviderClass;
            this.isRevealedChecker = isRevealedChecker;
            this.isUnlockedChecker = isUnlockedChecker;
            this.visuals = visuals;
        }

        /**
         * These getters cast to whatever type the caller's assignment asks for. A mismatched type
         * throws ClassCastException at the call site, not here.
         */
        @SuppressWarnings("unchecked")
        public <T extends AFundSaveData> T getSaveData() {
            return (T) saveDataSupplier.get();
        }

        @SuppressWarnings("unchecked")
        public <T extends AFundGameData> T getGameData() {
            return (T) gameDataSupplier.get();
        }

        @SuppressWarnings("unchecked")
        public <T extends AFundController> T getController() {
            return (T) controllerSupplier.get();
        }

        public boolean isRevealed() {
            return isRevealedChecker.check();
        }

        public boolean isUnlocked() {
            return isUnlockedChecker.check();
        }
    }
}
