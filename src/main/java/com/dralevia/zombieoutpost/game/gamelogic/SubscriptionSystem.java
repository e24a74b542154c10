/*
 * Keeps timed pass subscriptions in save data and keeps the game's pass buttons, notifications and
 * events in step with them. A paid purchase arrives through an IAP processor registered per SKU,
 * and a trial starts through onTryPurchase. Both go through activateSubscription, which records
 * the purchase with a duration, grants the paid immediate reward, saves and fires events. Each
 * game tick compares expiry timestamps with the clock and deactivates passes whose time is up.
 * After every activation or expiry the elite pass is re-evaluated from its three required passes,
 * and the buttons of the current navigation state and the looting page are re-synced. Daily claims
 * are cleared on the daily reset, granted one pass at a time or all at once, and static helpers
 * reach the instance registered with API.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.events.timedresets.DailyResetEvent;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.billing.IAPData;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SubscriptionsSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.game.SubscriptionsData;
import com.dralevia.zombieoutpost.data.game.subs.ASubscriptionData;
import com.dralevia.zombieoutpost.data.game.subs.TradingSubscriptionData;
import com.dralevia.zombieoutpost.data.subs.SubscriptionDailyClaimEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionExpiredEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionFirstActivationEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionPurchasedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.events.sub.SubscriptionStateResolvedEvent;
import com.dralevia.zombieoutpost.events.sub.TradingPassWorkerUpgradedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.gamelogic.subs.TradePassDiscoveryHelper;
import com.dralevia.zombieoutpost.game.gamelogic.subs.TradingPassAsmController;
import com.dralevia.zombieoutpost.game.gamelogic.subs.TradingPassTradeController;
import com.dralevia.zombieoutpost.logic.SubscriptionManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.sub.BaseSubscriptionNotifProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.sub.SubscriptionDailyClaimNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.sub.SubscriptionsNotificationProvider;
import com.dralevia.zombieoutpost.logic.tutorial.features.SubscriptionsFeature;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.buttons.SubscriptionMainLayoutButton;
import com.dralevia.zombieoutpost.ui.buttons.TradingPassTradeWorkerButton;
import com.dralevia.zombieoutpost.ui.main.layouts.TradeUILayout;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPageSceneUI;
import com.dralevia.zombieoutpost.ui.screens.RewardsDropScreen;

public class SubscriptionSystem implements EventListener {

    public static final int UNLOCK_LEVEL = 2;

    /**
     * Shared scratch list for grantAllDailyRewards, which clears it and refills it on each call so
     * one reward drop screen can show every claimed reward together.
     */
    private static final Array<ARewardPayload> tmpRewardArray = new Array<>();
    /**
     * Held as a field so each tick reuses one set; expired passes are gathered here during
     * iteration and deactivated only afterwards.
     */
    private final ObjectSet<Subscription> removalQueue = new ObjectSet<>();

    /**
     * The passes that must all be active, none of them on a trial, before the elite pass is
     * granted automatically.
     */
    private final Subscription[] ELITE_PASS_REQUIREMENT = {
            Subscription.LOOTING_PASS,
            Subscription.MISSIONS_PASS,
            Subscription.AD_TICKET_PASS
    };

    private final TradingPassTradeController tradingPassTradeController;
    private final TradingPassAsmController tradingPassAsmController;
    private final TradePassDiscoveryHelper tradePassDiscoveryHelper;

    public TradingPassAsmController getTradingPassAsmController() {
        return tradingPassAsmController;
    }

    public TradingPassTradeController getTradingPassTradeController() {
        return tradingPassTradeController;
    }

    /**
     * Registers as an event listener before the trading pass controllers are built, so handlers
     * can fire as soon as events are dispatched.
     */
    public SubscriptionSystem() {
        API.get(EventModule.class).registerEventListener(this);
        tradingPassTradeController = new TradingPassTradeController();
        tradingPassAsmController = new TradingPassAsmController();
        tradePassDiscoveryHelper = new TradePassDiscoveryHelper();
    }

    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent event) {
        // Registration is posted to the next frame on the application thread rather than run
        // during the core-data event dispatch itself.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                registerIAPTransactionProcessors();
            }
        });
    }

    /**
     * Collects every pass SKU into a set, so each SKU gets exactly one processor even if several
     * passes share it.
     */
    private void registerIAPTransactionProcessors() {
        ATransactionManager transactionManager = API.get(ATransactionManager.class);
        SubscriptionsData subscriptionsData = GameData.get().getSubscriptionsData();

        ObjectSet<String> allSkusForPasses = new ObjectSet<>();
        subscriptionsData.getAllSkusForPasses(allSkusForPasses);

        for (String sku : allSkusForPasses) {
            // The subscription is resolved once per SKU and captured by the processor; the
            // purchased quantity is ignored and each processed purchase counts as one paid
            // activation.
            Subscription subscriptionFromSku = subscriptionsData.getSubscriptionFromSku(sku);
            transactionManager.registerDynamicIAPProcessor(sku, new ATransactionManager.DynamicIAPProcessor() {
                @Override
                public void processPurchase(int quantity) {
                    onPurchase(subscriptionFromSku);
                }
            });
        }
    }



    /**
     * The main subscriptions button depends on the resolved external subscription status, so it is
     * rechecked each time that status arrives.
     */
    @EventHandler
    public void onBunkerClubResultFetched(SubscriptionStateResolvedEvent event) {
        reEvaluateMainLayoutButton();
    }

    /**
     * Highest priority makes the claim flags clear before lower-priority daily reset listeners
     * run, so those listeners see fresh claim state.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDailyReset(DailyResetEvent event) {
        // on a new game day, clean the daily claim state of all passes
        SubscriptionsSaveData subscriptionsSaveData = getSaveData();
        subscriptionsSaveData.resetAllDailyClaims();
        SubscriptionDailyClaimNotificationProvider.updateAll();
    }

    @EventHandler
    public void onGameTickEvent(GameTickEvent gameTickEvent) {
        // Runs every tick, so its cost grows with the number of saved subscription entries.
        checkExpiryTime();
    }

    @EventHandler
    public void onNavComplete(NavigationCompletedEvent event) {
        // make sure shown buttons are synced up with our state after navigation
        Navigation.NavigationState navState = event.getState();
        // Only trade and farm layouts carry pass buttons; any other state leaves buttons alone
        // until the player navigates back to one of those two.
        switch (navState) {
            case TRADE:
                reEvaluateTradeButtons();
                break;
            case FARM:
                reEvaluateFarmButtons();
                break;
            default :
        }
    }

    @EventHandler
    public void onPageOpened(PageOpenedEvent event) {
        // make sure shown button is reevaluated every time page is opened
        Class<?> aClass = event.getAClass();

        if(aClass == LootingPage.class) {
            reEvaluateLootingButtons();
        }
    }

    /**
     * Inactive entries, ids that no longer map to a subscription, and the elite pass are skipped;
     * the elite pass has no expiry of its own and is only removed through updateElitePassState.
     * Example: bought at 1,000,000 ms with 3600 s gives expiry 4,600,000 ms, and a tick at exactly
     * 4,600,000 ms already queues it because the test is greater-or-equal.
     */
    private void checkExpiryTime() {
        ObjectMap.Entries<String, SubscriptionsSaveData.SubscriptionSaveData> entries = getSaveData().getEntries();

        removalQueue.clear();
        for (ObjectMap.Entry<String, SubscriptionsSaveData.SubscriptionSaveData> entry : entries) {
            if(!entry.value.isActive()) {
                continue;
            }

            Subscription subscription = Subscription.fromId(entry.key);

            if(subscription == null) {
                continue;
            }
            if(subscription == Subscription.ELITE_PASS) {
                continue;
            }
            long expiredAt = getSubscriptionExpiryTimestamp(subscription);

            long now = System.currentTimeMillis();
            if(now >= expiredAt) {
                removalQueue.add(subscription);
            }
        }
        // call after iteration, as it modifies the iterator's list
        for (Subscription subscription : removalQueue) {
            onExpiry(subscription);
        }
    }

    /**
     * Only ever adds the main button: it does nothing while the external subscription status is
     * ACTIVE or the subscriptions feature is not yet unlocked.
     */
    private void reEvaluateMainLayoutButton() {
        SubscriptionManager subscriptionManager = API.get(SubscriptionManager.class);
        SubscriptionManager.SubscriptionStatus subscriptionStatus = subscriptionManager.getSubscriptionStatus("com.dralevia.zombieoutpost.bunkersociety");

        // nothing to add while the bunker society subscription is active
        if(subscriptionStatus == SubscriptionManager.SubscriptionStatus.ACTIVE) {
            return;
        }

        if(!isUnlocked()) return;

        addButton();
    }

    /**
     * Visibility follows only the unlock rule, so an already active pass keeps its button.
     */
    private void reEvaluateLayoutButton(SubscriptionMainLayoutButton button) {
        setLayoutButtonVisible(button, isSubscriptionUnlocked(button.getSubscription()));
    }

    /**
     * After changing list membership, the notification provider mapped to this pass, if one
     * exists, is forced to update so its badge matches the button's presence.
     */
    private void setLayoutButtonVisible(SubscriptionMainLayoutButton button, boolean show) {
        DynamicTableList list = button.getList();
        if(show) {
            list.addButton(button, false);
        }
        else {
            list.removeButton(button, false);
        }

        Class<? extends BaseSubscriptionNotifProvider> providerClass = BaseSubscriptionNotifProvider.getProviderClass(button.getSubscription());
        if(providerClass != null) {
            NotificationsManager.forceUpdateNotificationState(providerClass);
        }
    }

    /**
     * Pass buttons follow the unlock rule, while the worker button follows a different rule: it is
     * shown only while the trading pass is active.
     */
    private void reEvaluateTradeButtons() {
        TradeUILayout tradeUILayout = GameUI.get().getTradeUILayout();

        SubscriptionMainLayoutButton tradingPassButton = tradeUILayout.getTradingPassButton();
        SubscriptionMainLayoutButton adTicketPassButton = tradeUILayout.getAdTicketPassButton();
        reEvaluateLayoutButton(tradingPassButton);
        reEvaluateLayoutButton(adTicketPassButton);

        TradingPassTradeWorkerButton rickButton = tradeUILayout.getRickButton();
        if(isSubscriptionActive(Subscription.TRADING_PASS)) {
            rickButton.getList().addButton(rickButton, false);
        } else {
            rickButton.getList().removeButton(rickButton, false);
        }
    }

    private void reEvaluateFarmButtons() {
        SubscriptionMainLayoutButton farmingPassButton = GameUI.get().getFarmUILayout().getFarmingPassButton();
        reEvaluateLayoutButton(farmingPassButton);
    }

    /**
     * The looting page or its scene UI may not be built yet; then nothing is changed. At most one
     * of the two pass buttons is shown, the one chosen by resolveLootingHudSubscriptionButton.
     */
    private void reEvaluateLootingButtons() {
        LootingPage lootingPage = PageManager.get(LootingPage.class);
        if (lootingPage == null || lootingPage.getSceneUI() == null) {
            return;
        }

        LootingPageSceneUI lootingPageSceneUI = lootingPage.getSceneUI();

        SubscriptionMainLayoutButton lootingPassButton = lootingPageSceneUI.getLootingPassButton();
        SubscriptionMainLayoutButton fightingPassButton = lootingPageSceneUI.getFightingPassButton();
        SubscriptionMainLayoutButton activeButton = resolveLootingHudSubscriptionButton(lootingPageSceneUI);

        setLayoutButtonVisible(lootingPassButton, activeButton == lootingPassButton);
        setLayoutButtonVisible(fightingPassButton, activeButton == fightingPassButton);
    }

    /**
     * Offers the looting pass first, then the fighting pass, each only when unlocked but not
     * active. Example: looting pass active and fighting pass unlocked but inactive returns the
     * fighting button; both active returns null, which hides both buttons.
     */
    private SubscriptionMainLayoutButton resolveLootingHudSubscriptionButton(LootingPageSceneUI lootingPageSceneUI) {
        SubscriptionMainLayoutButton lootingPassButton = lootingPageSceneUI.getLootingPassButton();
        if (isSubscriptionUnlocked(Subscription.LOOTING_PASS) && !isSubscriptionActive(Subscription.LOOTING_PASS)) {
            return lootingPassButton;
        }

        SubscriptionMainLayoutButton fightingPassButton = lootingPageSceneUI.getFightingPassButton();
        if (isSubscriptionUnlocked(Subscription.FIGHTING_PASS) && !isSubscriptionActive(Subscription.FIGHTING_PASS)) {
            return fightingPassButton;
        }

        return null;
    }

    private void reEvaluateContextButtons() {
        // only re-evaluate the buttons of the current navigation state
        Navigation.NavigationState currentState = Navigation.currentState();

        switch (currentState) {
            case TRADE:
                reEvaluateTradeButtons();
                break;
            case FARM:
                reEvaluateFarmButtons();
                break;
            default:
        }
        // looting page doesn't depend on the current state, as it is a page
        // so it's always called
        reEvaluateLootingButtons();
    }

    /**
     * Puts the main subscriptions icon into its list and refreshes the general subscriptions
     * notification so its badge is correct once shown.
     */
    private void addButton() {
        GameUI gameUI = GameUI.get();

        MainUIIconButton subscriptionsButton = gameUI.getBaseUILayout().getSubscriptionsButton();

        DynamicTableList gameUILayoutProgressionButtonsList = subscriptionsButton.getList();
        gameUILayoutProgressionButtonsList.addButton(subscriptionsButton, false);

        NotificationsManager.forceUpdateNotificationState(SubscriptionsNotificationProvider.class);
    }

    /**
     * Static shortcut for code that has no reference; it needs a SubscriptionSystem registered
     * with API.
     */
    public static boolean isActive(Subscription subscription){
        return API.get(SubscriptionSystem.class).isSubscriptionActive(subscription);
    }

    public SubscriptionsSaveData getSaveData() {
        return API.get(SaveData.class).get().getSubscriptionsSaveData();
    }

    /**
     * Returns null for a pass with no saved entry, meaning one that has never been purchased or
     * trialled.
     */
    public SubscriptionsSaveData.SubscriptionSaveData getSubscriptionSaveData(Subscription subscription) {
        return API.get(SaveData.class).get().getSubscriptionsSaveData().get(subscription);
    }

    /**
     * A missing save entry means the pass is inactive.
     */
    public boolean isSubscriptionActive(Subscription subscription) {
        SubscriptionsSaveData.SubscriptionSaveData existingData = getSaveData().get(subscription);
        return existingData != null && existingData.isActive();
    }

    /**
     * Paid path, used by the IAP processors registered per SKU.
     */
    private void onPurchase(Subscription subscription) {
        onPurchase(subscription, false);
    }

    /**
     * A trial request that fails canTryPurchase is dropped without any feedback.
     */
    public void onTryPurchase(Subscription subscription) {
        if (!canTryPurchase(subscription)) {
            return;
        }

        onPurchase(subscription, true);
    }

    /**
     * The elite pass is rechecked after every activation, because this purchase may complete its
     * requirements. Only paid purchases show the reward drop, matching the paid-only grant in
     * activateSubscription.
     */
    private void onPurchase(Subscription subscription, boolean isTrialPurchase) {
        activateSubscription(subscription, isTrialPurchase);

        updateElitePassState();

        if (!isTrialPurchase) {
            showImmediateRewardDrop(subscription);
        }
    }

    /**
     * Only displays the immediate rewards; they are already granted by silentGrantImmediateReward
     * during activateSubscription.
     */
    private void showImmediateRewardDrop(Subscription subscription) {
        ASubscriptionData subscriptionData = subscription.getData();
        RewardPayload immediateRewardPayload = subscriptionData.getImmediateRewardPayload();
        if(immediateRewardPayload == null) return;

        CustomScreenManager.show(RewardsDropScreen.class).setData(immediateRewardPayload.getRewards());
    }

    /**
     * The previous entry is read before registerPurchase, so first-activation detection sees the
     * state from before this purchase. The duration is resolved inside the same call for a similar
     * reason: it reads the current trial state and the seconds still left, which the new
     * registration would change.
     */
    private void activateSubscription(Subscription subscription, boolean isTrialPurchase) {
        SubscriptionsSaveData.SubscriptionSaveData previousData = getSubscriptionSaveData(subscription);
        boolean isFirstActivationPurchase = isFirstActivation(previousData);

        getSaveData().registerPurchase(
                subscription,
                isTrialPurchase,
                resolvePurchaseDurationSeconds(subscription, isTrialPurchase)
        );
        if (subscription == Subscription.TRADING_PASS) {
            System.out.println("TRADE_PASS_DISCOVERY activateSubscription trial=" + isTrialPurchase
                    + " firstActivation=" + isFirstActivationPurchase
                    + " prevExists=" + (previousData != null)
                    + " prevActive=" + (previousData != null && previousData.isActive())
                    + " prevPurchaseTs=" + (previousData == null ? -1L : previousData.getPurchaseTimestamp())
                    + " prevTrialConsumed=" + (previousData != null && previousData.isTrialConsumed())
                    + " nav=" + Navigation.currentState());
        }

        // Trials skip the immediate reward and the purchase-only activation logic; shared
        // activation logic below runs for both kinds.
        if(!isTrialPurchase) {
            silentGrantImmediateReward(subscription);
            subscription.runPurchaseActivationSpecialLogic();
        }

        subscription.runActivationSpecialLogic();

        // State is saved before the purchase events fire, and the buttons are re-synced last,
        // after notifications are refreshed.
        API.get(SaveData.class).save();
        SubscriptionPurchasedEvent.fire(subscription);

        if (isFirstActivationPurchase) {
            SubscriptionFirstActivationEvent.fire(subscription);
        }

        SubscriptionDailyClaimNotificationProvider.updateAll();

        reEvaluateContextButtons();
    }

    /**
     * Counts as first activation when there is no entry, or when the entry is inactive, has no
     * positive purchase timestamp and has not used its trial. Any entry with a recorded purchase
     * timestamp is not a first activation.
     */
    private boolean isFirstActivation(SubscriptionsSaveData.SubscriptionSaveData previousData) {
        if (previousData == null) {
            return true;
        }

        return !previousData.isActive()
                && previousData.getPurchaseTimestamp() <= 0
                && !previousData.isTrialConsumed();
    }

    /**
     * Mirrors activation: removes the expired purchase from save data, runs the pass's
     * deactivation logic, fires the expired event and re-syncs notifications and buttons.
     */
    private void deactivateSubscription(Subscription subscription) {
        getSaveData().removeExpiredPurchase(subscription);

        subscription.runDeactivationSpecialLogic();

        SubscriptionExpiredEvent.fire(subscription);

        SubscriptionDailyClaimNotificationProvider.updateAll();

        reEvaluateContextButtons();
    }

    /**
     * Elite state is rechecked after each expiry, because losing one required pass changes its
     * conditions.
     */
    private void onExpiry(Subscription subscription) {
        deactivateSubscription(subscription);
        updateElitePassState();
    }

    private void updateElitePassState() {
        if (shouldActivateElitePass()) {
            activateSubscription(Subscription.ELITE_PASS, false);
        } else {
            if(getSubscriptionSaveData(Subscription.ELITE_PASS) != null) {
                deactivateSubscription(Subscription.ELITE_PASS);
            }
        }
    }

    /**
     * Requires the elite pass to be enabled in data, to have no save entry yet, and every required
     * pass to be active on a paid purchase. One required pass still on a trial blocks it.
     */
    private boolean shouldActivateElitePass() {
        if (!Subscription.ELITE_PASS.getData().isEnabled()) {
            return false;
        }

        if (getSubscriptionSaveData(Subscription.ELITE_PASS) != null) {
            return false;
        }

        for (Subscription requiredPass : ELITE_PASS_REQUIREMENT) {
            if (!isSubscriptionActive(requiredPass) || isTrialPurchaseActive(requiredPass)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Grants the immediate reward without showing it and passes no completion callback; passes
     * without an immediate reward are skipped.
     */
    private void silentGrantImmediateReward(Subscription subscription) {
        ASubscriptionData subscriptionData = subscription.getData();
        RewardPayload immediateRewardPayload = subscriptionData.getImmediateRewardPayload();

        if (immediateRewardPayload == null) {
            return;
        }

        API.get(TransactionManager.class).grantReward(immediateRewardPayload, null, true);
    }

    public static boolean isUnlocked() {
        // unlocked once the subscriptions tutorial feature is active
        return API.get(TutorialFeatureManager.class).getFeature(SubscriptionsFeature.class).getState()
                == TutorialFeatureManager.FeatureState.ACTIVE;
    }

    /**
     * Example: a pass with unlock level 5 stays locked for a player at global level 4 even when
     * the subscriptions feature is active.
     */
    public boolean isSubscriptionUnlocked(Subscription sub) {
        if(!isUnlocked()) {
            return false;
        }
        // requires player to be at a minimum global level
        GameData gameData = GameData.get();
        SubscriptionsData subscriptionsData = gameData.getSubscriptionsData();
        ASubscriptionData subscription = subscriptionsData.getSubscriptionData(sub);
        int requiredGlobalLevel = subscription.getUnlockGlobalLevel();

        PlayerData saveData = API.get(SaveData.class).get();
        return saveData.globalLevel >= requiredGlobalLevel;
    }

    /**
     * Claimable only when the pass is active, has config data, is not on a trial and has not been
     * claimed since the last daily reset. Trial periods therefore never yield daily rewards.
     */
    public boolean canBeClaimed(Subscription subscription) {
        if(!isSubscriptionActive(subscription)) {
            return false;
        }
        if(subscription.getData() == null) {
            return false;
        }
        SubscriptionsSaveData.SubscriptionSaveData subscriptionSaveData = API.get(SaveData.class).get().getSubscriptionsSaveData().get(subscription);

        if(subscriptionSaveData == null) {
            return false;
        }

        if (subscriptionSaveData.isTrialActive()) {
            return false;
        }

        // can be claimed is true if it is active and claimedToday is false
        return !subscriptionSaveData.isClaimedToday();
    }

    /**
     * A trial is offered only when data enables it, the pass has an IAP cost, the pass is unlocked
     * and inactive, and the pass was never used: no entry, or an entry with the trial not consumed
     * and no positive purchase timestamp. Example: an expired paid pass keeps its purchase
     * timestamp, so it gets no trial.
     */
    public boolean canTryPurchase(Subscription subscription) {
        ASubscriptionData subscriptionData = subscription.getData();
        if (subscriptionData == null || !subscriptionData.isTrialEnabled()) {
            return false;
        }

        if (subscriptionData.getIapCost() == null) {
            return false;
        }

        if (!isSubscriptionUnlocked(subscription) || isSubscriptionActive(subscription)) {
            return false;
        }

        SubscriptionsSaveData.SubscriptionSaveData subscriptionSaveData = getSubscriptionSaveData(subscription);
        if (subscriptionSaveData == null) {
            return true;
        }

        if (subscriptionSaveData.isTrialConsumed()) {
            return false;
        }

        return subscriptionSaveData.getPurchaseTimestamp() <= 0;
    }

    /**
     * An entry whose trial flag is set but which is no longer active does not count as a running
     * trial.
     */
    public boolean isTrialPurchaseActive(Subscription subscription) {
        SubscriptionsSaveData.SubscriptionSaveData subscriptionSaveData = getSubscriptionSaveData(subscription);
        return subscriptionSaveData != null && subscriptionSaveData.isActive() && subscriptionSaveData.isTrialActive();
    }

    /**
     * Duration to show for an inactive pass: the trial length while a trial is still available,
     * otherwise the full paid length.
     */
    public int getInactiveDurationSeconds(Subscription subscription) {
        if (canTryPurchase(subscription)) {
            return subscription.getData().getTrialDurationSeconds();
        }

        return subscription.getData().getDurationSeconds();
    }

    public void grantDailyReward(Subscription subscription) {
        grantDailyReward(subscription, false);
    }

    /**
     * canBeClaimed makes a second call on the same day a no-op. The claim flag is set and the
     * events fire before the reward is granted. The analytics origin appends the number of days
     * since the purchase timestamp to the payload origin.
     */
    public void grantDailyReward(Subscription subscription, boolean instant) {
        if(!canBeClaimed(subscription)) {
            return;
        }

        ASubscriptionData subscriptionData = subscription.getData();
        RewardPayload dailyRewardPayload = subscriptionData.getDailyRewardPayload();

        SubscriptionsSaveData.SubscriptionSaveData subscriptionSaveData = API.get(SaveData.class).get().getSubscriptionsSaveData().get(subscription);

        subscriptionSaveData.setClaimedToday(true);

        SubscriptionDailyClaimEvent.fire(subscription);

        String origin = MiscUtils.append(dailyRewardPayload.getOrigin(), MiscUtils.getPassedDaysFromTimestamp(subscriptionSaveData.getPurchaseTimestamp())).toString();

        RewardClaimEvent.fire(dailyRewardPayload.getOrigin(), origin, null);

        SubscriptionDailyClaimNotificationProvider.updateAll();

        API.get(TransactionManager.class).grantReward(dailyRewardPayload, () -> {}, instant);
    }

    public void grantDailyGemReward() {
        grantDailyGemReward(false);
    }

    /**
     * The reward grant is passed as the callback of performTransaction, which is given the
     * free-claim cost and the "subscriptions_free_claim" tag.
     */
    public void grantDailyGemReward(boolean instant) {
        SubscriptionsData subscriptionsData = GameData.get().getSubscriptionsData();

        RewardPayload freeClaimReward = subscriptionsData.getFreeClaimReward();
        Cost freeClaimCost = subscriptionsData.getFreeClaimCost();

        API.get(SaveData.class).performTransaction(freeClaimCost, "subscriptions_free_claim", () -> {
            API.get(TransactionManager.class).grantReward(freeClaimReward, null, instant);
        });
    }

    /**
     * The free claim counts as available whenever its cost is out of cooldown, and that check
     * comes before any pass is checked.
     */
    public boolean hasAnyDailyClaims() {
        // if this is claimable, return true
        if(!GameData.get().getSubscriptionsData().getFreeClaimCost().isInCooldown()) {
            return true;
        }

        // if any subscription is claimable, return true
        for (Subscription subscription : Subscription.VALUES) {
            if(canBeClaimed(subscription)) return true;
        }
        return false;
    }

    /**
     * Each claim is granted instantly, and its rewards are added to the scratch list afterwards,
     * so one combined drop screen replaces a screen per claim. If nothing was claimable, no screen
     * opens.
     */
    public void grantAllDailyRewards() {
        SubscriptionsData subscriptionsData = GameData.get().getSubscriptionsData();

        Array<ARewardPayload> tmpRewardArray = SubscriptionSystem.tmpRewardArray;
        tmpRewardArray.clear();
        if(!subscriptionsData.getFreeClaimCost().isInCooldown()) {
            grantDailyGemReward(true);

            RewardPayload freeClaimReward = subscriptionsData.getFreeClaimReward();
            tmpRewardArray.addAll(freeClaimReward.getRewards());

        }

        for (Subscription subscription : Subscription.VALUES) {
            if(canBeClaimed(subscription)) {
                grantDailyReward(subscription, true);

                ASubscriptionData subscriptionData = subscription.getData();
                RewardPayload dailyRewardPayload = subscriptionData.getDailyRewardPayload();
                tmpRewardArray.addAll(dailyRewardPayload.getRewards());
            }
        }

        if(tmpRewardArray.isEmpty()) return;

        CustomScreenManager.show(RewardsDropScreen.class).setData(tmpRewardArray);
    }


    /** Inline dialog helper functions **/
    public boolean shouldShowInlineDialog(Subscription subscription) {
        if(!isSubscriptionUnlocked(subscription)) return false;
        if(isSubscriptionActive(subscription)) return false;

        return true;
    }

    /**
     * Returns null for passes without an IAP cost; otherwise returns the billing data for that
     * cost's SKU.
     */
    public IAPData getSubscriptionIapData(Subscription subscription) {
        GameData gameData = GameData.get();
        ASubscriptionData subscriptionData = gameData.getSubscriptionsData().getSubscriptionData(subscription);

        Cost<ICurrency> iapCost = subscriptionData.getIapCost();
        if(iapCost == null) return null;

        String sku = iapCost.getSku();
        return API.get(PlatformUtils.class).Billing().getSkuData(sku);
    }

    /**
     * Expiry is the purchase time plus the stored duration, or the configured duration when the
     * stored one is 0 or less. Multiplying by 1000L keeps the math in long: 30 days is 2,592,000
     * s, and 2,592,000,000 ms would overflow an int. Returns 0 without an entry.
     */
    public long getSubscriptionExpiryTimestamp(Subscription subscription) {
        SubscriptionsSaveData.SubscriptionSaveData subscriptionSaveData = getSaveData().get(subscription);
        if(subscriptionSaveData == null) {
            return 0;
        }
        long purchaseTimestamp = subscriptionSaveData.getPurchaseTimestamp();
        int purchaseDurationSeconds = subscriptionSaveData.getPurchaseDurationSeconds();
        if (purchaseDurationSeconds <= 0) {
            purchaseDurationSeconds = subscription.getData().getDurationSeconds();
        }
        return purchaseTimestamp + purchaseDurationSeconds * 1000L;
    }

    /**
     * Truncates toward zero, then clamps: 1500 ms left gives 1 second, and 500 ms past expiry
     * gives -0.5, which truncates to 0.
     */
    public int getSecondsLeft(Subscription subscription) {
        long now = System.currentTimeMillis();
        long timestamp = getSubscriptionExpiryTimestamp(subscription);
        long differenceInMillis = timestamp - now;
        float seconds = differenceInMillis / 1000f;
        return Math.max(0, (int) seconds);
    }

    /**
     * Worker stats are looked up by the saved trading pass level.
     */
    public TradingSubscriptionData.TradingPassWorkerStats getTradingPassWorkerStats() {
        SubscriptionsSaveData subscriptionsSaveData = getSaveData();
        int currentLevel = subscriptionsSaveData.getTradingPassLevel();
        TradingSubscriptionData tradingSubscriptionData =
                GameData.get().getSubscriptionsData().getTradingSubscriptionData();
        return tradingSubscriptionData.getWorkerStatsForLevel(currentLevel);
    }

    /**
     * Raises the saved level by one and fires the upgrade event; the cap is reported separately by
     * isTradingPassWorkerMaxed.
     */
    public void upgradeTradingPass() {
        SubscriptionsSaveData subscriptionsSaveData = getSaveData();
        int upgradedLevel = subscriptionsSaveData.getTradingPassLevel() + 1;
        subscriptionsSaveData.setTradingPassLevel(upgradedLevel);
        API.get(EventModule.class).quickFire(TradingPassWorkerUpgradedEvent.class);
    }

    /**
     * Levels are zero-based stage indices, so with 5 stages the worker is maxed at level 4.
     */
    public static boolean isTradingPassWorkerMaxed() {
        SubscriptionsSaveData subscriptionsSaveData = API.get(SaveData.class).get().getSubscriptionsSaveData();
        TradingSubscriptionData tradingSubscriptionData = GameData.get().getSubscriptionsData().getTradingSubscriptionData();
        return subscriptionsSaveData.getTradingPassLevel() >= (tradingSubscriptionData.getWorkerStatsStagesAmount() - 1);
    }

    /**
     * A paid purchase made during a running trial carries over the trial's remaining time.
     * Example: a 2,592,000 s pass bought with 3600 s of trial left gets 2,595,600 s. A trial
     * purchase always gets the trial duration.
     */
    private int resolvePurchaseDurationSeconds(Subscription subscription, boolean isTrialPurchase) {
        ASubscriptionData subscriptionData = subscription.getData();

        if (!isTrialPurchase) {
            int purchaseDurationSeconds = subscriptionData.getDurationSeconds();
            if (!isTrialPurchaseActive(subscription)) {
                return purchaseDurationSeconds;
            }

            return purchaseDurationSeconds + Math.max(0, getSecondsLeft(subscription));
        }

        return subscriptionData.getTrialDurationSeconds();
    }

}
